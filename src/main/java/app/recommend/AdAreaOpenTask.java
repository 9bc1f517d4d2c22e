/*
 * Runs on the UI thread. It builds a PlainAdView for an ad-area response and hands placement to an
 * AdViewPlacer, which is posted to the view's own activity's UI thread. The loader's disabled flag
 * is checked again here. So a loader disabled after the callback queued this task reports code 31
 * and opens nothing. If the view has no activity, the view itself is failed with code 2.
 * Exceptions during setup are only logged.
 */
package app.recommend;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewGroup;

import app.ad.AdViewCore;
import app.ad.AdViewPlacer;
import app.ad.PlainAdView;
import app.ads.internal.AdFormat;
import app.ads.internal.Position;
import app.ads.internal.RequestState;
import logging.Logger2;

import jp.valdelix.sdk.common.ValdelixException;

import settings.AppSettings;

public final class AdAreaOpenTask
implements Runnable {
    public final AdAreaCallback owner;
    public final RequestState requestState;
    public final Activity parentActivity;
    public final ViewGroup container;
    public final Rect bounds;
    public final AdFormat adFormat;
    public final String adId;
    public final Position position;
    public final String response;

    public AdAreaOpenTask(AdAreaCallback owner, RequestState requestState, Activity parentActivity, ViewGroup container, Rect bounds, AdFormat adFormat, String adId, Position position, String response) {
        this.owner = owner;
        this.requestState = requestState;
        this.parentActivity = parentActivity;
        this.container = container;
        this.bounds = bounds;
        this.adFormat = adFormat;
        this.adId = adId;
        this.position = position;
        this.response = response;
    }

    @Override
    public final void run() {
        AdLoader core = this.owner.core;
        if (core.disabled) {
            requestState.reportException(new ValdelixException(31));
        } else {
            try {
                AdViewCore adView = new PlainAdView(parentActivity, core.sdkType, requestState);
                // When isRequestReady returns false, nothing is placed and nothing is reported
                // here.
                if (AppSettings.isRequestReady(null, adView.listenerContainer)) {
                    // The activity is read from the new view, not from parentActivity, and
                    // placement is posted once more to its UI thread.
                    Activity activity = adView.activity;
                    if (activity == null) {
                        adView.notifyFailed(new ValdelixException(2));
                    } else {
                        activity.runOnUiThread(new AdViewPlacer(adView, container, bounds, adFormat, adId, position, response, 0));
                    }
                }
            } catch (Exception exception) {
                Logger2.logError(exception);
            }
        }
    }
}
