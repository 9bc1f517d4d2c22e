/*
 * Intercepts the page's requests to open a new window and sends the link elsewhere, so no second
 * WebView is ever created.
 */
package jp.obririx.prospia;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import settings.AppSettings;
import webview.LinkMessageHandler;

public final class AppWebChromeClient extends WebChromeClient {
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView.HitTestResult result = view.getHitTestResult();
        int intType = result.getType();
        String strExtra = result.getExtra();
        // A plain link's URL comes straight from the hit-test extra. An image link instead has its
        // href requested from the shared AppSettings.webView and delivered to the lazily created
        // AppSettings.linkHandler.
        if (intType == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            AppSettings.openLink(strExtra);
        }
        else if(intType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
        {
            if(AppSettings.linkHandler == null)
            {
                AppSettings.linkHandler = new LinkMessageHandler();
            }

            Message msg = new Message();
            msg.setTarget(AppSettings.linkHandler);

            AppSettings.webView.requestFocusNodeHref(msg);
            msg = AppSettings.linkHandler.obtainMessage();
        }

        // Returning false tells the WebView that no new window was created.
        return false;
    }

    @Override
    public void onRequestFocus(WebView webView) {
        super.onRequestFocus(webView);
    }
}
