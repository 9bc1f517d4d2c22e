package jp.valdelix.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import app.ads.internal.AdContainer;
import app.ads.internal.RequestState;
import app.ads.internal.ValdelixWebViewClient;
import app.ads.internal.WebViewListener;
import app.ads.internal.WebViewResultCallback;

/**
 * The ad list screen: shows the page at the "url" extra in a WebView run by ValdelixWebViewClient.
 * The request registered under the "requestCode" extra hears the page's events; when the page
 * closes (valdelix://ext-app/close) or the back key finds no page handler, closer.close() ends the
 * screen and the request code goes back to the caller's onActivityResult.
 */
public class ValdelixWebViewActivity extends Activity {
    /** The back key asks the page first; a page without the handler answers "null". */
    public static final String BACK_SCRIPT = "window.valdelixOnBack && window.valdelixOnBack()";
    /**
     * Made with the activity, so the RequestState can hold it before the web view exists.
     */
    public final Closer closer = new Closer();
    public WebView webView;
    public int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        requestCode = intent.getIntExtra("requestCode", 0);
        // The request registered under this code; its listener receives the page's events through
        // closer.
        RequestState registered = (RequestState) AdContainer.containers.get(requestCode);
        if (registered != null) {
            closer.forward = registered.listener;
        }
        // With no registered request the page still runs, with no name, type or tag and nothing
        // forwarded.
        RequestState state = registered == null ? new RequestState(null, null, null, closer)
                : new RequestState(registered.name, registered.type, registered.tag, closer);
        webView = new WebView(this);
        // The back key's handler script and the page's own calls need JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new ValdelixWebViewClient(this, state));
        setContentView(webView);
        String url = intent.getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key does not close the screen itself; WebViewResultCallback decides from the
        // page's answer.
        webView.evaluateJavascript(BACK_SCRIPT, new WebViewResultCallback(this, 0));
    }

    /** Passes the page's events on to the registered listener; a close ends the screen. */
    public final class Closer implements WebViewListener {
        public WebViewListener forward;

        public void close() {
            Intent data = new Intent();
            data.putExtra("requestCode", requestCode);
            // The sdktype extra is passed back as received, null when none was given.
            data.putExtra("sdktype", getIntent().getStringExtra("sdktype"));
            setResult(RESULT_OK, data);
            finish();
        }

        @Override
        public void onOpened(RequestState requestState) {
            // Events are dropped when no request was registered.
            if (forward != null) {
                forward.onOpened(requestState);
            }
        }

        @Override
        public void onClosed(RequestState requestState) {
            // A close from the page ends the screen without telling the registered listener.
            close();
        }

        @Override
        public void onHttpError(RequestState requestState, int errorCode, String message) {
            if (forward != null) {
                forward.onHttpError(requestState, errorCode, message);
            }
        }

        @Override
        public void onError(RequestState requestState, int errorCode, String message, Throwable t) {
            if (forward != null) {
                forward.onError(requestState, errorCode, message, t);
            }
        }

        @Override
        public void onReady(RequestState requestState) {
            if (forward != null) {
                forward.onReady(requestState);
            }
        }

        @Override
        public void onFinished() {
            if (forward != null) {
                forward.onFinished();
            }
            // The finish is forwarded first, then the screen ends.
            close();
        }
    }
}
