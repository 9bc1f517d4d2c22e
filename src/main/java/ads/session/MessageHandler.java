/*
 * Delivers each Message on its Looper to one of two targets fixed at construction. The first
 * constructor hands every message to the ComponentBase's dispatchMessage on the given looper. The
 * second binds to the current thread's looper and calls modifySystemUI on the JNI object for every
 * message, whatever it contains.
 */
package ads.session;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.obririx.prospia.BerettaJNI;

import app.measurement.tasks.ComponentBase;

public final class MessageHandler extends Handler {

    public final Object target;
    public final int kind;

    public MessageHandler(ComponentBase baseAdWrapper, Looper looper) {
        super(looper);
        this.kind = 0;
        this.target = baseAdWrapper;
    }

    public MessageHandler(BerettaJNI jni) {
        super();
        this.kind = 1;
        this.target = jni;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (this.kind) {
            case 0:
                ((ComponentBase) this.target).dispatchMessage(message);
                return;
            default:
                ((BerettaJNI) this.target).modifySystemUI();
        }
    }
}
