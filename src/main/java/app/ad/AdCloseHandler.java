/*
 * Handles the end of the watchdog wait that AdViewCore.show starts. On success it starts a session
 * for the view's placement with the click callback, unless the view has already closed. On failure
 * it reports an error and closes the view without the closed callback.
 */
package app.ad;

import ad.ClickCallback;
import ads.session.SessionClient;
import app.ads.internal.SdkConfig;
import logging.Logger2;
import jp.valdelix.sdk.common.ValdelixException;

public final class AdCloseHandler extends Logger2 {

    public final AdViewCore adView;
    public final Logger2 callback;

    public AdCloseHandler(AdViewCore adView, ClickCallback callback) {
        super();
        this.adView = adView;
        this.callback = callback;
    }

    @Override
    public final boolean isFinished() {
        return SdkConfig.debugMode;
    }

    @Override
    public final void onWaitFinished(boolean success) {
        if (success) {
            if (adView.closed) {
                log("ValdelixAdViewCore: already closed");
                return;
            }

            new SessionClient(adView.placement).startSession(this.callback);

            return;
        }

        // The failure path notifies the listener container before closing, so the report goes out
        // while the view is still registered.
        adView.notifyFailed(new ValdelixException(11));
        adView.closeWithoutCallback();
    }
}
