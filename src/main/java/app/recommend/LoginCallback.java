/*
 * Runs two steps of recommend setup, chosen by mode. In mode 0, a true login result posts the
 * saved SDK parameters to a built URL, and an ApiCallback handles the reply. In any other mode,
 * success reads a hashed install flag from preferences. If the flag is unset, it requests the app
 * list and continues through a RecommendCallback that carries the continuation. Otherwise setup
 * ends and the callback gets true. Failures in both modes are forwarded to the callback.
 */
package app.recommend;

import android.text.TextUtils;

import ad.ApiCallback;

import ads.session.ChainedCallback;

import app.ads.internal.SdkConfig;
import logging.Logger2;
import app.storage.AdIdState;
import app.storage.AdIdStorage;
import app.storage.PrefsCrypto;

import java.util.HashMap;

import jp.valdelix.sdk.common.ValdelixException;

public final class LoginCallback
extends Logger2 {
    public final int mode;
    public final AdLoader core;
    public final Logger2 continuation;
    public final Logger2 callback;

    public LoginCallback(AdLoader core, RecommendCallback continuation, Logger2 callback, int mode) {
        this.mode = mode;
        this.core = core;
        this.continuation = continuation;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Throwable throwable) {
        switch (this.mode) {
            case 0:
                if (callback != null) {
                    callback.onFailure(throwable);
                }
                return;
            default:
                Logger2.logInfo("### failed to get category_id/country_id.");
                if (callback != null) {
                    callback.onFailure(throwable);
                }
                return;
        }
    }

    @Override
    public final void onSuccess(Object result) {
        switch (this.mode) {
            case 0:
                if (result instanceof Boolean && (Boolean) result) {
                    androidx.activity.result.g_2 registry = core.getClient();
                    // The map is copied, so changes made to the posted params leave
                    // SdkConfig.savedParams as it was.
                    HashMap<String, String> params = new HashMap<>(SdkConfig.savedParams);
                    String url;
                    // URL 34 is used only when tracking is not limited and SdkConfig.lastResult is
                    // non-empty; every other case uses URL 35.
                    if (!AdIdState.isAdTrackingLimited() && !TextUtils.isEmpty(SdkConfig.lastResult)) {
                        url = android.support.v4.media.ValdelixUtils.buildUrl(34);
                    } else {
                        url = android.support.v4.media.ValdelixUtils.buildUrl(35);
                    }
                    Logger2.logInfo("=== L-15 URL : " + url);
                    // ApiCallback kind 2 hands the response to parseTemplateData with the
                    // continuation; this callback is not called again.
                    registry.post(url, params, new ApiCallback(this, 2));
                } else if (callback != null) {
                    // A result that is not a Boolean, or is false, fails with a "Login failed"
                    // exception.
                    callback.onFailure(new ValdelixException("Login failed"));
                }
                return;
            default:
                // The key is the flag name hashed through PrefsCrypto.sha256Hex, and a missing key
                // reads as false.
                if (!core.sessionCache.preferences.getBoolean(PrefsCrypto.sha256Hex("RecommendInstalledFlg"), false)) {
                    // RecommendCallback has no case 4, so this instance takes its default branch
                    // and posts the install parameters, with the continuation as its callback.
                    RecommendCallback recommendCallback = new RecommendCallback(core, this.continuation, 4);
                    AdIdStorage adIdStorage = new AdIdStorage(core.sdkType);
                    adIdStorage.requestAppliList(new ChainedCallback(adIdStorage, recommendCallback, 1));
                } else {
                    Logger2.logInfo("########## recommend initialize finished. ##########");
                    if (callback != null) {
                        callback.onSuccess(Boolean.TRUE);
                    }
                }
                return;
        }
    }
}
