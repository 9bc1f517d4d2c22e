/*
 * Runs on the UI thread. It creates a FullScreenInterstitial for the owner loader's SDK type, then
 * schedules an InterstitialOpener with the response on that interstitial's activity. If
 * isRequestReady rejects the request, nothing more happens here. If the interstitial has no
 * activity, it is failed with code 2.
 */
package app.recommend;

import android.app.Activity;
import android.graphics.Point;

import app.ad.FullScreenInterstitial;
import app.ad.InterstitialOpener;
import app.ads.internal.Position;
import app.ads.internal.RequestState;
import logging.Logger2;

import jp.valdelix.sdk.common.ValdelixException;

import settings.AppSettings;

public final class InterstitialOpenTask
implements Runnable {
    public final InterstitialCallback owner;
    public final Activity parentActivity;
    public final RequestState requestState;
    public final String adId;
    public final String response;
    public final Point point;
    public final int option;
    public final Position position;

    public InterstitialOpenTask(InterstitialCallback owner, Activity parentActivity, RequestState requestState, String adId, String response, Point point, int option, Position position) {
        this.owner = owner;
        this.parentActivity = parentActivity;
        this.requestState = requestState;
        this.adId = adId;
        this.response = response;
        this.point = point;
        this.option = option;
        this.position = position;
    }

    @Override
    public final void run() {
        try {
            FullScreenInterstitial interstitial = new FullScreenInterstitial(parentActivity, owner.core.sdkType, requestState);
            if (AppSettings.isRequestReady(null, interstitial.listenerContainer)) {
                // The activity is taken from the created interstitial, not from parentActivity,
                // and opening is posted again to its UI thread.
                Activity activity = interstitial.activity;
                if (activity == null) {
                    interstitial.notifyFailed(new ValdelixException(2));
                } else {
                    activity.runOnUiThread(new InterstitialOpener(interstitial, adId, response, point, option, position));
                }
            }
        } catch (Exception exception) {
            Logger2.logError(exception);
        }
    }
}
