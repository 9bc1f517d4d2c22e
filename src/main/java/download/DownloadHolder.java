package download;

/**
 * One holder for several callers, told apart by kind. It keeps the object it acts for in manager:
 * the DownloadManager that FileDownloadTask reports to (kind 0), the BannerRunnable that opens the
 * top ad area (kind 13), the resource file that RecommendAdManager downloads (kind 12).
 */
public final class DownloadHolder {
    public final Object manager;
    public final int kind;

    public DownloadHolder(Object manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }
}
