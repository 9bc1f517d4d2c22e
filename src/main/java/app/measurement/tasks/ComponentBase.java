/*
 * Base for components that either wrap a zzgd given at construction or, when built on a thread
 * with a looper, own a MessageHandler bound to the main looper. Messages built by obtainMessage
 * travel through sendMessage. sendMessage posts them to that handler when one exists, and
 * otherwise runs dispatchMessage at once on the calling thread. dispatchMessage routes by the what
 * code: 0 calls onComplete, 2 hands a byte array to handleResult, and 1 or any other code calls
 * onFailure.
 */
package app.measurement.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.Clock;
import com.google.android.gms.measurement.internal.zzab;
import com.google.android.gms.measurement.internal.zzet;
import com.google.android.gms.measurement.internal.zzga;
import com.google.android.gms.measurement.internal.zzgd;

import ads.session.MessageHandler;
import jp.valdelix.sdk.common.ValdelixException;

public abstract class ComponentBase implements Component {
    // Holds either the owning zzgd or a main-looper Handler, depending on the constructor used
    public Object handler;

    /**
     * The precondition check fails fast on a null zzgd, so handler is non-null on this path.
     */
    public ComponentBase(zzgd component) {
        Preconditions.checkNotNull(component);
        this.handler = component;
    }

    /**
     * With no looper on the calling thread, handler stays null and sendMessage then dispatches
     * synchronously.
     */
    public ComponentBase() {
        if (Looper.myLooper() != null) {
            this.handler = new MessageHandler(this, Looper.getMainLooper());
        }
    }

    @Override
    public final zzet logger() {
        throw null;
    }

    @Override
    public final zzab config() {
        throw null;
    }

    @Override
    public final zzga scheduler() {
        throw null;
    }

    @Override
    public final Clock clock() {
        throw null;
    }

    @Override
    public final Context context() {
        throw null;
    }

    /**
     * Uses the handler's own obtainMessage when a handler is present; otherwise takes a message
     * from the global Message pool and fills what and obj by hand, so both paths yield the same
     * two fields.
     */
    public final Message obtainMessage(int what, Object obj) {
        Message message;
        if (this.handler != null) {
            message = ((Handler) this.handler).obtainMessage(what, obj);
        } else {
            message = Message.obtain();
            message.what = what;
            message.obj = obj;
        }
        return message;
    }

    /**
     * Payload shapes by code: 0 carries a String, 1 an Object[] with a Throwable at index 0 and a
     * String at index 1, and 2 a byte[].
     */
    public void dispatchMessage(Message msg) {
        int i = msg.what;
        if (i == 0) {
            String data = (String) msg.obj;
            onComplete();
        } else if (i != 1) {
            if (i != 2) {
                new ValdelixException("unknown message code  (Other Reason)");
                onFailure();
            } else {
                handleResult((byte[]) msg.obj);
            }
        } else {
            Object[] list = (Object[]) msg.obj;
            Throwable ex = (Throwable) list[0];
            String data = (String) list[1];
            onFailure();
        }
    }

    /**
     * Default does nothing; subclasses override it to consume payloads sent with what code 2.
     */
    public void handleResult(byte[] response) {
    }

    public abstract void onComplete();

    public abstract void onFailure();

    /**
     * Requires handler to hold a zzgd from the first constructor; it reads that zzgd's j, passes
     * it to zzgd.k, then calls n on it.
     */
    public void flushQueue() {
        zzga scheduler = ((zzgd) this.handler).j;
        zzgd.k(scheduler);
        scheduler.n();
    }

    /**
     * Wraps the string as a what-0 message, which dispatchMessage turns into an onComplete call.
     */
    public void postLog(String log) {
        sendMessage(obtainMessage(0x0, log));
    }

    public final void sendMessage(Message message) {
        if (this.handler != null) {
            ((Handler) this.handler).sendMessage(message);
        } else {
            dispatchMessage(message);
        }
    }
}
