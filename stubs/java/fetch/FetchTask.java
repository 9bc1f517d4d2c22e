// Stand-in for androidx.core's font fetch call (outside code, renamed): kind 0 for a blocking
// request, 1 for an asynchronous one; both fetch the same way.
package fetch;

import android.content.Context;

import java.util.concurrent.Callable;

import provider.ProviderRequest;

public final class FetchTask implements Callable<FetchResult> {
    public final String id;
    public final Context context;
    public final ProviderRequest request;
    public final int style;
    public final int kind;

    public FetchTask(String id, Context context, ProviderRequest request, int style, int kind) {
        this.id = id;
        this.context = context;
        this.request = request;
        this.style = style;
        this.kind = kind;
    }

    @Override
    public FetchResult call() {
        return FontFetcher.fetch(id, context, request, style);
    }
}
