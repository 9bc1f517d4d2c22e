package settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import jp.obririx.prospia.AppWebChromeClient;
import jp.obririx.prospia.AppWebViewClient;
import jp.obririx.prospia.BerettaJNI;
import jp.obririx.prospia.ConfigurableWebView;
import jp.obririx.prospia.LongClickConsumer;
import jp.obririx.prospia.R;
import webview.LinkMessageHandler;

/**
 * Static state of the in-game web view. The engine sets the rectangle and offsets through
 * BerettaJNI's entries; WebViewRunnable works on the UI thread with what is held here.
 */
public final class AppSettings {
	public static WebView webView;
	public static PopupWindow popupWindow;
	public static FrameLayout webViewContainer;
	public static FrameLayout.LayoutParams webViewFrame;
	public static View.OnLongClickListener webViewListener;
	public static int webViewLeft;
	public static int webViewTop;
	public static int webViewWidth;
	public static int webViewHeight;
	public static int webViewOffsetX;
	public static int webViewOffsetY;
	// Read by ConfigurableWebView mode 0: pass size changes on and report a scroll on touch-down.
	public static boolean webViewFix;
	public static boolean pageLoaded;
	public static boolean loadRequested;
	public static String requestedUrl;
	public static Activity activity;
	// Injected into each loaded page when set: a script, and the uuid through setUUID.
	public static String script;
	public static String uuid;
	// Hosts whose pages stay in the web view (res/values/arrays.xml)
	public static String[] allowedHosts;
	public static LinkMessageHandler linkHandler;

	/** Creates the web view on first use and places it in the base layout at the rectangle plus offsets. */
	public static void updateWebView(BerettaJNI jni) {
		if (webView == null) {
			activity = jni;
			allowedHosts = jni.getResources().getStringArray(R.array.allowed_hosts);
			webViewListener = new LongClickConsumer();
			webView = new ConfigurableWebView(jni, 0);
			webView.setWebViewClient(new AppWebViewClient());
			webView.setWebChromeClient(new AppWebChromeClient());
			webView.setOnLongClickListener(webViewListener);
			webViewContainer = jni.getBaseLayout();
			webViewFrame = new FrameLayout.LayoutParams(0, 0);
			webViewContainer.addView(webView, webViewFrame);
		}
		webViewFrame.width = webViewWidth;
		webViewFrame.height = webViewHeight;
		webViewFrame.leftMargin = webViewLeft + webViewOffsetX;
		webViewFrame.topMargin = webViewTop + webViewOffsetY;
		webView.setLayoutParams(webViewFrame);
	}

	/** Opens a link outside the web view, in the app that handles it. */
	public static void openLink(String url) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			//NOP
		}
	}
}
