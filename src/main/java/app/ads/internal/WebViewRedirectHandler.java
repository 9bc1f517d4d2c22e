/*
 * Handles the reply to an AN-3/AN-3U request, then loads the redirect URL in the WebView on every
 * path. The click id is saved from the stored appId, userId and token only when error_code matches
 * the code this handler logs as success.
 */
package app.ads.internal;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import ads.session.JsonCallback;
import logging.Logger2;

/**
 * Handler for AN-3/AN-3U redirect response.
 */
public final class WebViewRedirectHandler extends JsonCallback {

    public final String appId;
    public final String userId;
    public final String token;
    public final WebView webView;
    public final String url;

    public WebViewRedirectHandler(String appId, String gaid, String userId, WebView webView, String redirectUrl) {

        this.appId = appId;
        this.userId = gaid;
        this.token = userId;
        this.webView = webView;
        this.url = redirectUrl;
    }

    @Override
    public final void onFailure(Throwable error, JSONObject response) {
        Logger2.log("########## Error 3 : AN-3/AN-3U Error. ##########");
        // The redirect page loads with or without a response body, as after a response.
        if (response != null) {
            Logger2.log(response.toString());
        }
        Logger2.logException(error);
        this.webView.loadUrl(this.url);
    }

    @Override
    public final void onResponse(JSONObject response) {
        String redirectUrl = this.url;
        try {
            // Only error_code is checked here, not status.
            if ("100000000".equals(response.getString("error_code"))) {
                Logger2.log("########## Success : AN-3/AN-3U Success. ##########");
                Logger2.saveClickId(this.appId, this.userId, this.token);
            } else {
                Logger2.log("########## Error 1 : AN-3/AN-3U Error. ##########");
            }
            // toString(4) indents by four spaces and can throw JSONException. If it throws after
            // saveClickId, the catch still loads the URL, so the URL loads exactly once per reply.
            Logger2.log(response.toString(4));
            webView.loadUrl(redirectUrl);
        } catch (JSONException e) {
            Logger2.log("########## Error 2 : AN-3/AN-3U Error. ##########");
            Logger2.logException(e);
            webView.loadUrl(redirectUrl);
        }
    }
}
