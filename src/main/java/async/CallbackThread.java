package async;

import jp.valdelix.sdk.common.ValdelixException;
import logging.Logger2;

/** Reports a login that could not start (no login URL for the SDK type) on its own thread. */
public final class CallbackThread extends Thread {
    public final Logger2 callback;

    public CallbackThread(Logger2 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The failure reaches the callback on this thread, not on the caller's.
        callback.onFailure(new ValdelixException(3));
    }
}
