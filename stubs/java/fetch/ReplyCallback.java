// Stand-in for androidx.core's font fetch consumers (outside code, renamed). Kind 0 hands a result to
// one request's callback (a y_2); kind 1 hands it to every request waiting on the fetch id.
package fetch;

import com.google.android.gms.internal.measurement.y_2;

import java.util.ArrayList;

public final class ReplyCallback {
    public final Object target;
    public final int kind;

    public ReplyCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public void accept(FetchResult result) {
        if (kind == 0) {
            ((y_2) target).g(result);
            return;
        }
        ArrayList<ReplyCallback> replies;
        synchronized (FontFetcher.lock) {
            replies = (ArrayList<ReplyCallback>) FontFetcher.pendingReplies.remove(target);
        }
        if (replies != null) {
            for (ReplyCallback reply : replies) {
                reply.accept(result);
            }
        }
    }
}
