/*
 * Callbacks for one download: the saved file's full path, or the failure.
 */
package app.storage;

public interface DownloadListener {
    void onDownloaded(String url, String path);
    void onError(String url, Exception error);
}
