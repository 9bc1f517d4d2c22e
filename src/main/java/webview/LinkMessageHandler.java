package webview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import settings.AppSettings;

/**
 * Receives the href of an image link that asked for a new window (WebView.requestFocusNodeHref
 * puts it under "url") and opens it.
 */
public final class LinkMessageHandler extends Handler {
	public LinkMessageHandler() {
		// Bound to the main looper, so handleMessage runs on the UI thread whichever thread builds
		// the handler.
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		String url = msg.getData().getString("url");
		// A message with no "url" entry is dropped.
		if (url != null) {
			AppSettings.openLink(url);
		}
	}
}
