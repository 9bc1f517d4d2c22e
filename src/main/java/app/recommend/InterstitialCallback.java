/*
 * Receives the result of an interstitial request. For a string response longer than one character,
 * it posts an InterstitialOpenTask to the activity's UI thread with the ad id, point, option and
 * the fixed TOP position. Shorter responses go to the RequestState with code 31, and non-string
 * results with code 2. A failed request forwards its throwable there, but only if a RequestState
 * was given.
 */
package app.recommend;

import android.app.Activity;
import android.graphics.Point;

import app.ads.internal.Position;
import app.ads.internal.RequestState;
import logging.Logger2;

import jp.valdelix.sdk.common.ValdelixException;
import jp.obririx.prospia.BerettaJNI;

public final class InterstitialCallback
extends Logger2 {
    public final AdLoader core;
    public final RequestState requestState;
    public final Activity parentActivity;
    public final String adId;
    public final Point point;
    public final int option;
    public final Position position;

    public InterstitialCallback(AdLoader core, RequestState requestState, BerettaJNI activity, String adId, Point point, int option) {
        this.core = core;
        this.requestState = requestState;
        this.parentActivity = activity;
        this.adId = adId;
        this.point = point;
        this.option = option;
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
        if (result instanceof String) {
            String response = (String) result;
            // An empty string or a single character counts as no ad. Unlike AdAreaCallback, the
            // loader's disabled flag is not consulted here.
            if (response.length() <= 1) {
                requestState.reportException(new ValdelixException(31));
            } else {
                parentActivity.runOnUiThread(new InterstitialOpenTask(this, parentActivity, requestState, this.adId, response, this.point, this.option, this.position));
            }
        } else {
            requestState.reportException(new ValdelixException(2));
            Logger2.logInfo("########## openInterstitialNative parameter error ##########");
        }
    }
}
