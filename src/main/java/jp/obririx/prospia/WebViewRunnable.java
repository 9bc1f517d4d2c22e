/*
 * Runs one WebView operation chosen by action on the WebView state kept in AppSettings' static
 * fields, handing results back through BerettaJNI's static fields because run returns nothing.
 * Action 0 calls delayedUIModification with 200, 1 to 3 refresh the WebView, 4 tears it down, 5
 * goes back, 6 stores in bCanGoBack whether going back is allowed, 7 loads sUrl, and any other
 * action stores the current URL in sRetUrl.
 */
package jp.obririx.prospia;

import settings.AppSettings;

/**
 * WebView処理を担当する
 *
 */
public final class WebViewRunnable implements Runnable {

	public final BerettaJNI jni;
	public final int action;
	public WebViewRunnable(BerettaJNI jni, int action) {
		this.action	= action;
		this.jni	= jni;
	}
	@Override
	public final void run() {
		switch(action) {
			case 0: {
				jni.delayedUIModification(200);
				break;
			}
			case 1: {
				AppSettings.updateWebView(BerettaJNI.get());
				break;
			}
			case 2: {
				AppSettings.updateWebView(BerettaJNI.get());
				break;
			}
			case 3: {
				AppSettings.updateWebView(BerettaJNI.get());
				break;
			//WebViewDestroy
			}
			case 4: {
				// Teardown detaches the clients and removes the view from its container before
				// destroy, then clears every related field so later actions see no WebView.
				if(AppSettings.webView != null) {
					//ポップアップを表示してたら消す
					if(AppSettings.popupWindow != null&&AppSettings.popupWindow.isShowing()) {
						AppSettings.popupWindow.dismiss();
					}
					AppSettings.webView.getSettings().setBuiltInZoomControls(false);
					AppSettings.webView.stopLoading();
					AppSettings.webView.setWebChromeClient(null);
					AppSettings.webView.setWebViewClient(null);
					BerettaJNI.get().unregisterForContextMenu(AppSettings.webView);
					AppSettings.webViewContainer.removeView(AppSettings.webView);
					AppSettings.webView.removeAllViews();
					AppSettings.webView.destroy();
					AppSettings.webView = null;
					AppSettings.webViewContainer = null;
					AppSettings.webViewFrame = null;
					AppSettings.webViewListener = null;
					AppSettings.webViewLeft = 0;
					AppSettings.webViewTop = 0;
					AppSettings.webViewWidth = 0;
					AppSettings.webViewHeight = 0;
					AppSettings.webViewOffsetX = 0;
					AppSettings.webViewOffsetY = 0;
					AppSettings.pageLoaded = false;
				}
				// The callback fires even when there was no WebView to destroy.
				jni.WebViewCallBack();
				break;
			//WebViewGoBack
			}
			case 5: {
				if(AppSettings.webView != null && AppSettings.webView.canGoBack()) {
					AppSettings.webView.goBack();
				}
				break;
			//CanGoBack
			}
			case 6: {
				boolean bCanGoBack = false;
				if(AppSettings.webView != null) {
					boolean bTempCanGoBack = AppSettings.webView.canGoBack();
					boolean avoidLoadBackUrl = false;
					// Once a page has loaded, going back is refused when the current URL equals
					// the last requested URL, and the pending-load flag is cleared; while a
					// requested load is still pending, going back is refused.
					if (AppSettings.pageLoaded) {
						avoidLoadBackUrl = AppSettings.webView.getUrl().equals(AppSettings.requestedUrl);
						AppSettings.loadRequested = false;
					} else if (AppSettings.loadRequested) {
						bTempCanGoBack = false;
					}
					bCanGoBack = bTempCanGoBack && !avoidLoadBackUrl;
				}
				BerettaJNI.bCanGoBack = bCanGoBack;
				break;
			//LoadUrl
			}
			case 7: {
				String loadUrl = BerettaJNI.sUrl;
				// Records the request so that action 6 can compare against it.
				AppSettings.loadRequested = true;
				AppSettings.requestedUrl = loadUrl;
				AppSettings.webView.loadUrl(loadUrl);
				break;
			//GetUrl
			}
			default: {
				// Before any page has loaded, the URL is reported as an empty string.
				if (AppSettings.pageLoaded) {
					BerettaJNI.sRetUrl = AppSettings.webView.getUrl();
				} else {
					BerettaJNI.sRetUrl = "";
				}
				break;
			}
		}
	}
}
