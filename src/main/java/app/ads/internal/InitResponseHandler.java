/*
 * Handles JSON replies to an init request, with mode choosing the behavior. Mode 0 ignores the
 * body and reports success with 0. Any other mode reads status, error_code, reward and init, saves
 * the reward and init flags to app settings under SHA-256-hashed keys, then reports
 * SdkConfig.lastResult. Failures and parse errors go to the optional Logger2 callback.
 */
package app.ads.internal;

import org.json.JSONException;
import org.json.JSONObject;

import ads.session.JsonCallback;
import app.storage.PrefsCrypto;
import logging.Logger2;
import settings.AppSettings;

public final class InitResponseHandler extends JsonCallback {

    public final int mode;
    public final Logger2 callback;

    public InitResponseHandler(Logger2 logger, int mode) {
        this.mode = mode;
        this.callback = logger;
    }

    @Override
    public final void onFailure(Throwable error, JSONObject response) {
        Logger2 logger = this.callback;
        // Both branches forward the error the same way; with a null callback the error is dropped
        // without notice.
        switch (mode) {
            case 0:
                if (logger != null) {
                    logger.onFailure(error);
                    return;
                }
                return;
            default:
                if (logger != null) {
                    logger.onFailure(error);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onResponse(JSONObject response) {
        Logger2 logger = this.callback;
        switch (mode) {
            case 0:
                if (logger != null) {
                    logger.onSuccess(0);
                    return;
                }
                return;
            default:
                try {
                    // Both flags default to "0", so a reply that is not a success, or that lacks
                    // reward or init, still overwrites any stored flags with "0".
                    String initFlag = "0";
                    String rewardFlag = "0";
                    if (response.getBoolean("status") && "100000000".equals(response.getString("error_code"))) {
                        rewardFlag = response.has("reward") ? response.getString("reward") : "0";
                        if (response.has("init")) {
                            initFlag = response.getString("init");
                        }
                    }
                    // These writes run only after every read has succeeded; a JSONException from a
                    // missing status or error_code skips both writes.
                    AppSettings.putString(SdkType.SDK_REWARD, PrefsCrypto.sha256Hex("RewardUseFlg"), rewardFlag);
                    AppSettings.putString(SdkType.SDK_VALDELIX, PrefsCrypto.sha256Hex("InitializedFlg"), initFlag);
                    if (logger != null) {
                        logger.onSuccess(SdkConfig.lastResult);
                        return;
                    }
                    return;
                } catch (JSONException e) {
                    Logger2.logException(e);
                    if (logger != null) {
                        logger.onFailure(e);
                        return;
                    }
                    return;
                }
        }
    }
}
