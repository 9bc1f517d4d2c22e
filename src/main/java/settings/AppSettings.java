package settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.obririx.prospia.AppWebChromeClient;
import jp.obririx.prospia.AppWebViewClient;
import jp.obririx.prospia.BerettaJNI;
import jp.obririx.prospia.ConfigurableWebView;
import jp.obririx.prospia.LongClickConsumer;
import jp.obririx.prospia.R;
import app.ads.internal.RequestState;
import app.ads.internal.SdkConfig;
import app.ads.internal.SdkType;
import jp.valdelix.sdk.common.ValdelixException;
import logging.Logger2;
import webview.LinkMessageHandler;

/**
 * Static state of the in-game web view. The engine sets the rectangle and offsets through
 * BerettaJNI's entries; WebViewRunnable works on the UI thread with what is held here.
 * The Valdelix SDK's side: its preferences per SDK type, installed-app checks, and whether the
 * SDK is initialised before a request.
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
		// The first call creates the view and adds it to the base layout; later calls only move
		// and resize it.
		if (webView == null) {
			// Kept for openLink, which starts activities from it.
			activity = jni;
			// Read once, on first use; later changes to the array need a new web view.
			allowedHosts = jni.getResources().getStringArray(R.array.allowed_hosts);
			webViewListener = new LongClickConsumer();
			webView = new ConfigurableWebView(jni, 0);
			webView.setWebViewClient(new AppWebViewClient());
			webView.setWebChromeClient(new AppWebChromeClient());
			webView.setOnLongClickListener(webViewListener);
			webViewContainer = jni.getBaseLayout();
			// Zero size until the rectangle below is applied.
			webViewFrame = new FrameLayout.LayoutParams(0, 0);
			webViewContainer.addView(webView, webViewFrame);
		}
		webViewFrame.width = webViewWidth;
		webViewFrame.height = webViewHeight;
		// The offsets shift the rectangle: left 100 with offset 20 puts the view 120 px from the
		// layout's left edge.
		webViewFrame.leftMargin = webViewLeft + webViewOffsetX;
		webViewFrame.topMargin = webViewTop + webViewOffsetY;
		// The frame is set again so the changed size and margins take effect.
		webView.setLayoutParams(webViewFrame);
	}

	/** Opens a link outside the web view, in the app that handles it. */
	public static void openLink(String url) {
		try {
			// Any failure, such as no app for the link, is ignored.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			//NOP
		}
	}

	/** The SDK type's preference file, or null before the SDK has a context. */
	public static SharedPreferences getPreferences(SdkType type) {
		Context context = SdkConfig.appContext;
		if (context == null) return null;
		// One private preference file per SDK type, named by its packageName.
		return context.getSharedPreferences(type.packageName, Context.MODE_PRIVATE);
	}

	public static String getValue(SdkType type, String key) {
		SharedPreferences prefs = getPreferences(type);
		return prefs == null ? null : prefs.getString(key, null);
	}

	public static void putString(SdkType type, String key, String value) {
		SharedPreferences prefs = getPreferences(type);
		// Skipped before the SDK has a context; commit writes at once.
		if (prefs != null) prefs.edit().putString(key, value).commit();
	}

	public static void removeKey(String key) {
		SharedPreferences prefs = getPreferences(SdkType.SDK_VALDELIX);
		if (prefs != null) prefs.edit().remove(key).commit();
	}

	public static boolean isAppInstalled(String packageName) {
		try {
			// Flag 0 only checks that the package exists.
			SdkConfig.appContext.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException | RuntimeException e) {
			return false;
		}
	}

	/** Today as yyyy-MM-dd. */
	public static String getToday() {
		// Locale.US keeps ASCII digits whatever the device locale; the date is in the device's
		// time zone.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/** Whether the SDK's init has finished; if not, the listener gets error 11. */
	public static boolean isReady(Logger2 listener) {
		// Returns true only when SdkConfig.debugMode is set; otherwise error 11 goes to the
		// listener, if there is one.
		if (SdkConfig.debugMode) return true;
		if (listener != null) listener.onFailure(new ValdelixException(11));
		return false;
	}

	/** isReady for an ad request: error 11 also goes to the request's listener. */
	public static boolean isRequestReady(Logger2 listener, RequestState state) {
		// The listener has already had error 11 from isReady; the request's state gets it too.
		if (isReady(listener)) return true;
		ValdelixException error = new ValdelixException(11);
		// The request's listener gets the error's server number and message.
		if (state != null) state.reportError(error.number, error.getMessage(), error);
		return false;
	}
}
