/*
 * Chains steps of recommend initialization, with the step chosen by mode. Modes 0 and 1 pass
 * results straight to the callback. Mode 2 starts core.initializeRecommend and only logs its
 * failures. Mode 3 stores the initialized flag and passes SdkConfig.lastResult on as success.
 * Every other mode posts an install-registration request and wraps this instance in a
 * SessionCallback for the reply. Every failure except those in mode 2 is forwarded to the
 * callback.
 */
package app.recommend;

import android.text.TextUtils;

import app.ads.internal.SdkConfig;
import app.ads.internal.SessionCallback;
import logging.Logger2;
import app.storage.AdIdState;
import app.storage.PrefsCrypto;

import java.util.HashMap;

public final class RecommendCallback
extends Logger2 {
    public final int mode;
    public final AdLoader core;
    public final Logger2 callback;

    public RecommendCallback(AdLoader core, Logger2 callback, int mode) {
        this.mode = mode;
        this.core = core;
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
            case 1:
                if (callback != null) {
                    callback.onFailure(throwable);
                }
                return;
            case 2:
                // Mode 2 does not forward failures, so the callback is never told of them.
                Logger2.logError(throwable);
                return;
            case 3:
                Logger2.logInfo("### failed to postInstallApplication.");
                if (callback != null) {
                    callback.onFailure(throwable);
                }
                return;
            default:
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
                if (callback != null) {
                    callback.onSuccess(result);
                }
                return;
            case 1:
                if (callback != null) {
                    callback.onSuccess(result);
                }
                return;
            case 2:
                try {
                    core.initializeRecommend(callback);
                } catch (Exception exception) {
                    Logger2.logError(exception);
                }
                return;
            case 3:
                // Both key and value come from the flag name: the key is the hashed name, and the
                // value is "1" passed through PrefsCrypto.encrypt with that name.
                core.sessionCache.putPreference(PrefsCrypto.sha256Hex("RecommendInitializedFlg"), PrefsCrypto.encrypt("RecommendInitializedFlg", "1"));
                Logger2.logInfo("########## recommend initialize finished. ##########");
                if (callback != null) {
                    callback.onSuccess(SdkConfig.lastResult);
                }
                return;
            default: {
                String adIdFrom;
                String adType;
                // A non-null result must be a String array of at least two entries, the ad-id
                // source then the ad type. A null result leaves both params null.
                if (result != null) {
                    String[] values = (String[]) result;
                    adIdFrom = values[0];
                    adType = values[1];
                } else {
                    adIdFrom = null;
                    adType = null;
                }
                SessionCallback sessionCallback = new SessionCallback(this, 3);
                // Registration is sent only when tracking is not limited and lastResult is
                // non-empty. Otherwise the SessionCallback is given true directly and no request
                // is made.
                if (!AdIdState.isAdTrackingLimited() && !TextUtils.isEmpty(SdkConfig.lastResult)) {
                    HashMap<String, String> params = new HashMap<>();
                    // pendingParams are added last, so any of their keys replace the four set
                    // here.
                    params.put("category_id", SdkConfig.sdkVersion);
                    params.put("ad_id_from", adIdFrom);
                    params.put("ad_type", adType);
                    params.put("udid", SdkConfig.lastResult);
                    params.putAll(SdkConfig.pendingParams);
                    // CountCallback in mode 0 turns the acknowledgement into true, or into a
                    // code-1 failure, for the SessionCallback.
                    core.getClient().post(android.support.v4.media.ValdelixUtils.buildUrl(14), params, new CountCallback(sessionCallback, 0));
                } else {
                    Logger2.logInfo("ad id LimitAdTracking: true postInstallRegister() ");
                    sessionCallback.onSuccess(Boolean.TRUE);
                }
                return;
            }
        }
    }
}
