package app.download;

import app.ad.FileDownloadCallback;
import app.storage.DownloadListener;
import logging.Logger2;

/**
 * Listens to the download of an interstitial's banner image (the ad at index of the type-5
 * selection). Once the image is in the cache the creative goes on to fileCallback; a failed
 * download is reported to the caller's callback.
 */
public final class ResourceDownloadCallback implements DownloadListener {
    public final int index;
    public final FileDownloadCallback fileCallback;
    public final Logger2 callback;

    public ResourceDownloadCallback(int index, FileDownloadCallback fileCallback, Logger2 callback) {
        this.index = index;
        this.fileCallback = fileCallback;
        this.callback = callback;
    }

    @Override
    public final void onDownloaded(String url, String path) {
        Logger2.log("getFile OK (" + index + ") : " + url);
        // Success goes to fileCallback with no null check, so fileCallback must be set.
        fileCallback.onDownloaded(url, path);
    }

    @Override
    public final void onError(String url, Exception error) {
        Logger2.log("getFile Failed (" + index + ") : " + url);
        // Without a caller's callback, a failed download is only logged.
        if (callback != null) {
            callback.onFailure(error);
        }
    }
}
