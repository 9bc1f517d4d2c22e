package request;

import app.storage.DownloadListener;
import logging.Logger2;

/**
 * A lock object for MutexWatchdog when the caller gives none, and the listener of a resource
 * download whose outcome is only logged.
 */
public final class RequestCallback implements DownloadListener {
    public final Object owner;
    public final int kind;
    public final int index;

    /**
     * As a lock object only owner is set; kind and index are 0.
     */
    public RequestCallback(Object owner) {
        this.owner = owner;
        this.kind = 0;
        this.index = 0;
    }

    /**
     * As a download listener there is no owner.
     */
    public RequestCallback(int kind, int index) {
        this.owner = null;
        this.kind = kind;
        this.index = index;
    }

    @Override
    public void onDownloaded(String url, String path) {
        Logger2.log("downloaded: " + url + " => " + path);
    }

    @Override
    public void onError(String url, Exception error) {
        Logger2.log("download failed: " + url);
        // The stack trace follows the URL line.
        Logger2.logException(error);
    }
}
