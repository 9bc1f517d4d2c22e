package jp.obririx.prospia;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Screen showing one web view over the game; the page closes it by navigating to
 * app:action_finish. The engine opens it with a URL through BerettaJNI.
 */
public class WebViewManager extends Activity {
	/**
	 * Static so the web view client and the engine can reach it; null once the screen is
	 * destroyed.
	 */
	public static WebView webView;
	// Injected into each loaded page when set: a script, and the uuid through setUUID.
	public static String script;
	public static String uuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Mode 1 is this screen's setup; the in-game web view uses mode 0.
		webView = new ConfigurableWebView(this, 1);
		webView.setWebViewClient(new ManagerWebViewClient(this));
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		// Destroyed before the field is cleared, so the view is released with the screen.
		webView.destroy();
		webView = null;
		super.onDestroy();
	}
}
