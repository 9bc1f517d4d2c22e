package androidx.emoji2.text;

import android.webkit.URLUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import ad.ClickCallback;
import ads.session.HttpRequestTask;
import app.ad.AdViewCore;
import app.ads.internal.ValdelixWebViewClient;
import app.storage.DownloadListener;
import app.storage.DownloadTask;
import logging.Logger2;

/**
 * Ad work chosen by kind. Kind 2 runs on the UI thread: it loads the ad page at url, its params
 * form-posted, into the AdViewCore of the ClickCallback, with the SDK's ValdelixWebViewClient
 * (a file:// template is loaded as is). Kind 3 runs on a background thread: it fetches url and
 * stores it under path in the cache through DownloadTask, which tells the listener.
 */
public final class AdLoadTask implements Runnable {
    private static final int TIMEOUT_MS = 30000;

    public final int kind;
    public final Object owner;
    public final String url;
    public final Object extra;

    /**
     * Kind 2: extra holds the form params.
     */
    public AdLoadTask(ClickCallback callback, String url, HashMap params, int kind) {
        this.kind = kind;
        this.owner = callback;
        this.url = url;
        this.extra = params;
    }

    /**
     * Kind 3: extra holds the cache path.
     */
    public AdLoadTask(String url, String path, DownloadListener listener, int kind) {
        this.kind = kind;
        this.owner = listener;
        this.url = url;
        this.extra = path;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                // The ClickCallback's owner must be an AdViewCore, or this cast throws
                // ClassCastException.
                AdViewCore view = (AdViewCore) ((ClickCallback) owner).owner;
                view.setWebViewClient(new ValdelixWebViewClient(view.activity, view.listenerContainer));
                String body = Logger2.buildRequestUrl("", true, (HashMap) extra, false).toString();
                // The body is posted only for http and https URLs. Any other URL is loaded without
                // it.
                if (URLUtil.isNetworkUrl(url)) {
                    view.postUrl(url, body.getBytes(StandardCharsets.UTF_8));
                } else {
                    view.loadUrl(url);
                }
                return;
            }
            default: {
                DownloadTask task = new DownloadTask(url, (String) extra, (DownloadListener) owner);
                // Runs in place on this thread instead of being queued, so the download happens on
                // the background thread already running.
                new HttpRequestTask(url, null, TIMEOUT_MS, TIMEOUT_MS, task, true).run();
                return;
            }
        }
    }
}
