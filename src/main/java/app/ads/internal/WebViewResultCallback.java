package app.ads.internal;

import android.webkit.ValueCallback;

import jp.valdelix.sdk.common.ValdelixWebViewActivity;

/**
 * ValueCallback handlers for WebView result delivery.
 */
public final class WebViewResultCallback implements ValueCallback {

    /**
     * Both modes act alike: a JavaScript result of the literal string "null" triggers close() on
     * the activity's closer.
     */
    public final ValdelixWebViewActivity activity;
    public final int mode;

    public WebViewResultCallback(ValdelixWebViewActivity activity, int handlerMode) {
        this.mode = handlerMode;
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(Object value) {
        switch (mode) {
            case 0 -> {
                String result = (String) value;
                // A null value would throw here, since it is cast and compared without a check.
                if (result.equals("null")) {
                    activity.closer.close();
                }
            }
            default -> {
                String result = (String) value;
                if (result.equals("null")) {
                    activity.closer.close();
                }
            }
        }
    }
}
