package app.storage;

public interface DownloadListener {
    void onDownloaded(String str, String str2);
    void onError(String str, Exception exc);
}
