/*
 * Handles JSON replies for three request kinds chosen by the kind field. Kind 0 reads the list
 * array, caches it under the owner's network name plus _R7 and hands it to the listener. Kind 1
 * stores category_id and country_code into SdkConfig. Any other kind treats the reply as a status
 * envelope. Request failures pass through to the listener, and only the default kind logs them
 * first.
 */
package app.ads.internal;

import jp.valdelix.sdk.common.ValdelixException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ads.session.JsonCallback;
import logging.Logger2;

/**
 * this class is callback for get application list.
 */
public final class AppListCallback extends JsonCallback {
    public final int kind;
    public final AdContainer owner;
    public final Logger2 listener;

    public AppListCallback(AdContainer owner, Logger2 listener, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void onFailure(Throwable error, JSONObject body) {
        switch (kind) {
            // Kind 0 requires a non-null listener here; the other kinds skip a null listener.
            case 0: listener.onFailure(error); break;
            case 1:
                if (listener != null) {
                    listener.onFailure(error);
                }
                break;
            default:
                Logger2.logError(error);
                if (listener != null) {
                    listener.onFailure(error);
                }
                break;
        }
    }

    @Override
    public final void onResponse(JSONObject response) {
        switch (kind) {
            case 0: {
                AdContainer container = owner;
                try {
                    // A reply without a list array raises JSONException, which reaches the
                    // listener as a failure and leaves the cache untouched.
                    JSONArray json = response.getJSONArray("list");
                    Logger2.log("<<< get Appli list (" + container.sdkType.networkName + ")");
                    String key = container.sdkType.networkName + "_R7";
                    ApiCache.putArray(json, key);
                    if (listener != null) {
                        listener.onSuccess(json);
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onFailure(e);
                    }
                }
                break;
            }
            case 1:
                try {
                    // A missing key fails the listener, and sdkVersion may already have been
                    // written by then; on success the same country code stored as appId is what
                    // the listener receives.
                    SdkConfig.sdkVersion = response.getString("category_id");
                    SdkConfig.appId = response.getString("country_code");
                    if (listener != null) {
                        String cc = response.getString("country_code");
                        listener.onSuccess(cc);
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onFailure(e);
                    }
                }
                break;
            default:
                try {
                    boolean status = response.getBoolean("status");
                    // Success needs status true and error_code equal to exactly that string; any
                    // other combination falls through to the kind check below.
                    if (status && "100000000".equals(response.getString("error_code"))) {
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    } else {
                        // This local kind shadows the field. parameter_error maps to exception
                        // code 2 and any other value to code 1, while a missing kind key throws
                        // JSONException, which is logged and forwarded.
                        String kind = response.getString("kind");
                        if ("parameter_error".equals(kind)) {
                            if (listener != null) {
                                listener.onFailure(new ValdelixException(2));
                            }
                        } else if (listener != null) {
                            listener.onFailure(new ValdelixException(1));
                        }
                    }
                } catch (JSONException e) {
                    Logger2.logError(e);
                    if (listener != null) {
                        listener.onFailure(e);
                    }
                }
                break;
        }
    }
}
