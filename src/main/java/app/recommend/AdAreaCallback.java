/*
 * Receives the result of an ad-area request. When a string response arrives and the loader is not
 * disabled, it queues an AdAreaOpenTask on the activity's UI thread with the container, bounds,
 * format and response. Failures and unusable results go to the shared RequestState as a
 * ValdelixException, but only if one was given. The constructor fixes the ad id to "ADL_TOP" and
 * the position to TOP.
 */
package app.recommend;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.ads.internal.AdFormat;
import app.ads.internal.Position;
import app.ads.internal.RequestState;
import logging.Logger2;

import jp.valdelix.sdk.common.ValdelixException;
import jp.obririx.prospia.BerettaJNI;

public final class AdAreaCallback
extends Logger2 {
    public final AdLoader core;
    public final RequestState requestState;
    public final Activity parentActivity;
    public final ViewGroup container;
    public final Rect bounds;
    public final AdFormat adFormat;
    public final String adId;
    public final Position position;

    public AdAreaCallback(AdLoader core, RequestState requestState, BerettaJNI activity, RelativeLayout layout, Rect bounds, AdFormat adFormat) {
        this.core = core;
        this.requestState = requestState;
        this.parentActivity = activity;
        this.container = layout;
        this.bounds = bounds;
        this.adFormat = adFormat;
        this.adId = "ADL_TOP";
        this.position = Position.TOP;
    }

    @Override
    public final void onFailure(Throwable throwable) {
        if (requestState != null) {
            requestState.reportException(throwable);
        }
    }

    @Override
    public final void onSuccess(Object result) {
        Logger2.logInfo("########## RecommendNetworkCore.openAdAreaNative ValdelixNetworkHandler.onSuccess ########## ");
        if (result instanceof String) {
            String response = (String) result;
            // A response of length 0 or 1 counts as empty. For example, "x" is reported with code
            // 31, the same as when the loader is disabled.
            if (response.length() > 1 && !this.core.disabled) {
                parentActivity.runOnUiThread(new AdAreaOpenTask(this, requestState, parentActivity, this.container, this.bounds, this.adFormat, this.adId, this.position, response));
            } else if (requestState != null) {
                requestState.reportException(new ValdelixException(31));
            }
        } else {
            // Any non-string result, including null, is reported with code 2 and logged.
            if (requestState != null) {
                requestState.reportException(new ValdelixException(2));
            }
            Logger2.logInfo("########## openAdAreaNative parameter error ##########");
        }
    }
}
