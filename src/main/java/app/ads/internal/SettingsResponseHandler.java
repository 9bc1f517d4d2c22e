package app.ads.internal;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ads.session.JsonCallback;
import ad.AdSession;
import app.ad.RecommendAdManager;
import app.recommend.RecommendCallback;
import app.recommend.AdLoader;
import jp.valdelix.sdk.common.ValdelixException;
import logging.Logger2;

/**
 * Unified {@link JsonCallback} for multiple API endpoints.
 *
 * <ul>
 *   <li>{@code mode 0} — Environment settings response</li>
 *   <li>{@code mode 1} — Recommend ad data response</li>
 *   <li>{@code mode 2} — Ad list reload response</li>
 * </ul>
 */
public final class SettingsResponseHandler extends JsonCallback {

    public final Object handler;
    public final int mode;
    public final Object payload;
    public final Logger2 callback;

    /**
     * Creates a handler with explicit mode, handler, and payload.
     *
     * @param mode     the handler mode
     * @param callback the callback to notify
     * @param handler  optional handler (e.g. AdSession)
     * @param payload  optional payload (e.g. local list)
     */
    public SettingsResponseHandler(int mode, Logger2 callback, Object handler, Serializable payload) {

        this.mode = mode;
        this.handler = handler;
        this.payload = payload;
        this.callback = callback;
    }

    /**
     * Creates a handler for recommend ad data (mode 1).
     *
     * @param outer     the recommend handler
     * @param callback1 the callback passed on with the parsed ad data
     * @param callback2 the callback notified when the request fails
     */
    public SettingsResponseHandler(AdLoader outer, RecommendCallback callback1, RecommendCallback callback2) {

        this.mode = 1;
        this.handler = outer;
        this.callback = callback1;
        this.payload = callback2;
    }

    @Override
    public final void onFailure(Throwable error, JSONObject response) {
        switch (mode) {
            case 0:
                // Mode 0 restores the environment passed in as payload, so a failed settings
                // request leaves the requested environment in place.
                SdkConfig.environment = (SdkEnvironment) payload;
                if (callback != null) {
                    callback.onFailure(error);
                }
                break;
            case 1:
                // In mode 1 the payload holds the error callback, so failures go to it, not to the
                // success callback.
                Logger2 errorCallback = (Logger2) payload;
                if (errorCallback != null) {
                    errorCallback.onFailure(error);
                }
                break;
            default:
                Logger2.logException(error);
                if (callback != null) {
                    callback.onFailure(error);
                }
                break;
        }
    }

    @Override
    public final void onResponse(JSONObject response) {
        switch (mode) {
            case 0: {
                SdkEnvironment env = (SdkEnvironment) payload;
                try {
                    if (response.getBoolean("status") && "100000000".equals(response.getString("error_code"))) {
                        // The server can switch the environment only when the requested one is
                        // RELEASE and env_setting_flg is 1; e.g. env 2 selects DEVELOP, while an
                        // unknown value such as 9 stays on RELEASE.
                        if (env == SdkEnvironment.RELEASE
                                && response.has("env_setting_flg") && response.has("env")
                                && response.getInt("env_setting_flg") == 1) {
                            env = switch (response.getInt("env")) {
                                case 1 -> SdkEnvironment.STAGING;
                                case 2 -> SdkEnvironment.DEVELOP;
                                case 3 -> SdkEnvironment.SANDBOX;
                                default -> SdkEnvironment.RELEASE;
                            };
                        }
                    }
                    // Runs even when status or error code fails, so the environment is always set,
                    // falling back to the payload value.
                    SdkConfig.environment = env;
                    if (callback != null) {
                        callback.onSuccess(SdkConfig.lastResult);
                    }
                } catch (JSONException jsonException) {
                    // Assigns whatever env held when parsing stopped, which is the payload value
                    // unless the switch had already completed.
                    SdkConfig.environment = env;
                    Logger2.logException(jsonException);
                    if (callback != null) {
                        callback.onFailure(jsonException);
                    }
                }
                return;
            }
            case 1:
                RecommendAdManager.parseAdData(response, callback);
                return;
            default:
                try {
                    // A non-success status or error code is reported to the callback as error 1.
                    if (response.getBoolean("status") && "100000000".equals(response.getString("error_code"))) {
                        // Payload is a list here; a non-empty list triggers a reload through the
                        // AdSession, an empty one reports success straight away.
                        if (((List) payload).size() > 0) {
                            ((AdSession) handler).reloadAds((List) payload, callback);
                        } else if (callback != null) {
                            callback.onSuccess(Boolean.TRUE);
                        }
                    } else if (callback != null) {
                        callback.onFailure(new ValdelixException(1));
                    }
                } catch (JSONException jsonException) {
                    Logger2.logException(jsonException);
                    if (callback != null) {
                        callback.onFailure(jsonException);
                    }
                }
                return;
        }
    }
}
