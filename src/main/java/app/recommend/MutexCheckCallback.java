/*
 * Waits for RecommendAdManager.isAdRequestParsed before opening an ad area: isFinished reports
 * that flag, and onWaitFinished acts on how the wait ended. If the wait succeeds and the loader is
 * not disabled, it calls showAdArea with the format id, "ADL_TOP", TOP and the AdAreaCallback,
 * which then receives the response. A disabled loader reports code 31 to the RequestState. An
 * unavailable result fails the AdAreaCallback with code 11.
 */
package app.recommend;

import app.ad.RecommendAdManager;
import app.ads.internal.AdFormat;
import app.ads.internal.Position;
import app.ads.internal.RequestState;
import logging.Logger2;

import jp.valdelix.sdk.common.ValdelixException;

public final class MutexCheckCallback
extends Logger2 {
    public final AdLoader core;
    public final RequestState requestState;
    public final AdFormat adFormat;
    public final String adId;
    public final Position position;
    public final Logger2 callback;

    public MutexCheckCallback(AdLoader core, RequestState requestState, AdFormat adFormat, AdAreaCallback callback) {
        this.core = core;
        this.requestState = requestState;
        this.adFormat = adFormat;
        this.adId = "ADL_TOP";
        this.position = Position.TOP;
        this.callback = callback;
    }

    @Override
    public final void onWaitFinished(boolean available) {
        Logger2.logInfo("########## RecommendNetworkCore.openAdAreaNative ValdelixMutexCheckHandler.onFinish ########## ");
        if (available) {
            if (this.core.disabled) {
                ValdelixException exception = new ValdelixException(31);
                this.requestState.reportException(exception);
            } else {
                try {
                    RecommendAdManager.showAdArea(this.adFormat.id, this.adId, this.position, callback);
                } catch (Exception exception) {
                    Logger2.logError(exception);
                }
            }
        } else {
            callback.onFailure(new ValdelixException(11));
        }
    }

    @Override
    public final boolean isFinished() {
        return RecommendAdManager.isAdRequestParsed;
    }
}
