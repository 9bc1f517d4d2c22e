// Stand-in for androidx.core's font dispatch runnables (outside code, renamed), by kind:
// 0 (owner, TypefaceImpl, Typeface) gives the typeface to the callback;
// 1 (ReplyCallback, FetchResult) gives the result to the reply;
// 2 (Handler, FetchTask, ReplyCallback) runs the fetch here and posts its result to the reply on the handler.
package fetch;

import android.graphics.Typeface;
import android.os.Handler;

import compat.TypefaceImpl;

public final class DispatchRunnable implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public DispatchRunnable(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((TypefaceImpl) b).onTypefaceRetrieved((Typeface) c);
                break;
            case 1:
                ((ReplyCallback) a).accept((FetchResult) b);
                break;
            default:
                FetchResult result;
                try {
                    result = ((FetchTask) b).call();
                } catch (RuntimeException e) {
                    result = new FetchResult(-3);
                }
                ((Handler) a).post(new DispatchRunnable(c, result, null, 1));
        }
    }
}
