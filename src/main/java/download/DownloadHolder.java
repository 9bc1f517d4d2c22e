package download;

import app.ad.TextTriple;
import app.ads.internal.RequestState;
import app.ads.internal.WebViewListener;
import app.storage.DownloadListener;
import jp.obririx.prospia.AdStateListener;
import jp.obririx.prospia.BannerController;
import jp.obririx.prospia.BannerRunnable;
import jp.obririx.prospia.BannerState;

/**
 * One holder for several callers, told apart by kind. It keeps the object it acts for in manager:
 * the DownloadManager that FileDownloadTask reports to (kind 0), the BannerRunnable that opens the
 * top ad area (kind 13), the resource file that RecommendAdManager downloads (kind 12).
 * Kind 12 listens to the resource download: the file's state goes to 3 (downloaded) or back to 1
 * (so a later refresh tries again). Kind 13 listens to the top ad area: the banner's state and its
 * top-ad flag (AdStateListener kind 0) follow the view.
 */
public final class DownloadHolder implements DownloadListener, WebViewListener {
    public final Object manager;
    public final int kind;

    public DownloadHolder(Object manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void onDownloaded(String url, String path) {
        ((TextTriple) manager).count = 3;
    }

    @Override
    public void onError(String url, Exception error) {
        ((TextTriple) manager).count = 1;
    }

    /**
     * Kind 13 only: any other manager type throws ClassCastException.
     */
    private BannerController controller() {
        return ((BannerRunnable) manager).task.controller;
    }

    @Override
    public void onOpened(RequestState requestState) {
        // The state is set before the listener runs, so the listener already sees BANNER_OPEND.
        controller().state = BannerState.BANNER_OPEND;
        new AdStateListener(controller(), 0).onOpened(requestState);
    }

    @Override
    public void onClosed(RequestState requestState) {
        // Closing leaves the banner's state as it was; only the listener hears of it.
        new AdStateListener(controller(), 0).onClosed(requestState);
    }

    @Override
    public void onHttpError(RequestState requestState, int errorCode, String message) {
        // The state is marked failed before the listener hears of the error.
        controller().state = BannerState.BANNER_OPENFAILED;
        new AdStateListener(controller(), 0).onHttpError(requestState, errorCode, message);
    }

    @Override
    public void onError(RequestState requestState, int errorCode, String message, Throwable error) {
        controller().state = BannerState.BANNER_OPENFAILED;
        new AdStateListener(controller(), 0).onError(requestState, errorCode, message, error);
    }

    @Override
    public void onReady(RequestState requestState) {
        new AdStateListener(controller(), 0).onReady(requestState);
    }

    @Override
    public void onFinished() {
        new AdStateListener(controller(), 0).onFinished();
    }
}
