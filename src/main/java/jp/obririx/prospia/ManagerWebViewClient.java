/*
 * Drives a WebViewManager from WebView page events. It shows the manager's indeterminate progress
 * indicator while a page loads and hides it when loading ends. Once a page finishes, it injects
 * the stored UUID and script. It closes the manager when the page navigates to app:action_finish.
 */
package jp.obririx.prospia;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class ManagerWebViewClient extends WebViewClient {
  public final WebViewManager manager;

  public ManagerWebViewClient(WebViewManager managerWebView) {
    super();
    manager = managerWebView;
  }

  @Override
  public final void onPageFinished(WebView view, String s) {
    super.onPageFinished(view, s);
    manager.setProgressBarIndeterminateVisibility(false);

    // JavaScript is enabled only when there is something to inject, and before either javascript:
    // URL is loaded; setUUID runs before the stored script.
    if (WebViewManager.script != null || WebViewManager.uuid != null) {
      WebViewManager.webView.getSettings().setJavaScriptEnabled(true);
    }

    if (WebViewManager.uuid != null) {
      WebViewManager.webView.loadUrl("javascript:setUUID(" + "'" + WebViewManager.uuid + "'" + ");");
    }

    if (WebViewManager.script != null) {
      WebViewManager.webView.loadUrl("javascript:" + WebViewManager.script);
    }
  }

  @Override
  public final void onPageStarted(WebView view, String s, Bitmap bitmap) {
    super.onPageStarted(view, s, bitmap);
    manager.setProgressBarIndeterminateVisibility(true);
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String s) {
    var b = false;
    if (s.equals("app:action_finish")) {
      manager.finish();
      b = true;
    } else {
      b = super.shouldOverrideUrlLoading(view, s);
    }

    return b;
  }
}
