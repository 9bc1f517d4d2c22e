// Stand-in for androidx.core's font request failure runnable (outside code, renamed).
package dispatch;

import compat.TypefaceImpl;

public final class ErrorRunnable implements Runnable {
    public final Object owner;
    public final TypefaceImpl callback;
    public final int reason;

    public ErrorRunnable(Object owner, TypefaceImpl callback, int reason) {
        this.owner = owner;
        this.callback = callback;
        this.reason = reason;
    }

    @Override
    public void run() {
        callback.onTypefaceRequestFailed(reason);
    }
}
