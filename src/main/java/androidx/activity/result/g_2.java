package androidx.activity.result;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ads.session.HttpRequestTask;
import ads.session.JsonCallback;
import app.ads.internal.SdkType;

/**
 * HTTP side: the SDK's client for one SDK type (null allowed). Each call form-POSTs the params to
 * the url on a background thread through ads.session.HttpRequestTask, which answers the callback.
 */
public final class g_2 {
    private static final int TIMEOUT_MS = 30000;
    private static final ExecutorService requests = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "valdelix-http");
        thread.setDaemon(true);
        return thread;
    });

    public final SdkType sdkType;

    private g_2(SdkType sdkType) {
        this.sdkType = sdkType;
    }

    public static g_2 e(SdkType sdkType) {
        return new g_2(sdkType);
    }

    public void c(String url, HashMap params, JsonCallback callback) {
        requests.execute(new HttpRequestTask(url, params, TIMEOUT_MS, TIMEOUT_MS, callback));
    }

    public void g(String url, HashMap params, JsonCallback callback) {
        c(url, params, callback);
    }
}
