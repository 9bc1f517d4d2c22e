package androidx.activity.result;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ads.session.HttpRequestTask;
import ads.session.JsonCallback;
import app.ads.internal.SdkType;

/**
 * Two sides in one class.
 * HTTP side: the SDK's client for one SDK type (null allowed). Each call form-POSTs the params to
 * the url on a background thread through ads.session.HttpRequestTask, which answers the callback.
 * Font side: the callback TypefaceCompat reports a font request to. It keeps the typeface, or the
 * reason code of a failure (-1 provider not found, -2 wrong certificates, -3 font load error,
 * 1 font not found, 2 font unavailable, 3 malformed query).
 */
public class g_2 {
    private static final int TIMEOUT_MS = 30000;
    /**
     * Threads are created as needed and reused. Being daemons, they do not keep the JVM alive.
     */
    private static final ExecutorService requests = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "valdelix-http");
        thread.setDaemon(true);
        return thread;
    });

    public SdkType sdkType;
    public Typeface typeface;
    /**
     * Stays 0 until a failure is reported. The codes are listed in the class comment.
     */
    public int failReason;

    public g_2() {
    }

    private g_2(SdkType sdkType) {
        this.sdkType = sdkType;
    }

    public static g_2 forSdk(SdkType sdkType) {
        return new g_2(sdkType);
    }

    public void post(String url, HashMap params, JsonCallback callback) {
        // TIMEOUT_MS is passed for both of HttpRequestTask's timeouts, 30 s each.
        requests.execute(new HttpRequestTask(url, params, TIMEOUT_MS, TIMEOUT_MS, callback));
    }

    /** The font was retrieved. */
    public void b(Typeface typeface) {
        this.typeface = typeface;
    }

    /** The font could not be loaded. */
    public void a() {
        // A failure reported without a reason is stored as -3, the font load error.
        a(-3);
    }

    /** The font request failed with a reason code. */
    public void a(int reason) {
        this.failReason = reason;
    }
}
