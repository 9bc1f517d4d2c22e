/*
 * Turns a JSON API reply into a success or a failure on the wrapped callback, with the reading
 * chosen by mode. Mode 0 treats the reply as an acknowledgement and sends true on success. Any
 * other mode forwards the integer "unread_count" as the success value. A missing key or wrong type
 * raises JSONException, which is passed on as the failure.
 */
package app.recommend;

import ads.session.JsonCallback;

import app.ads.internal.SessionCallback;
import logging.Logger2;

import jp.valdelix.sdk.common.ValdelixException;

import org.json.JSONException;
import org.json.JSONObject;

public final class CountCallback
extends JsonCallback {
    public final int mode;
    public final Logger2 callback;

    public CountCallback(SessionCallback callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Throwable throwable, JSONObject jsonObject) {
        // Both branches forward the failure the same way, and the JSON object that comes with it
        // is not used.
        switch (this.mode) {
            case 0:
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
    public final void onResponse(JSONObject jsonObject) {
        switch (this.mode) {
            case 0:
                try {
                    // Both checks must pass. For example, {"status":true,"error_code":"100000001"}
                    // fails with code 1, while a missing "status" key throws and that exception is
                    // forwarded instead.
                    if (jsonObject.getBoolean("status") && "100000000".equals(jsonObject.getString("error_code"))) {
                        if (callback != null) {
                            callback.onSuccess(Boolean.TRUE);
                        }
                    } else if (callback != null) {
                        callback.onFailure(new ValdelixException(1));
                    }
                } catch (JSONException exception) {
                    if (callback != null) {
                        callback.onFailure(exception);
                    }
                }
                return;
            default:
                try {
                    callback.onSuccess(jsonObject.getInt("unread_count"));
                } catch (JSONException exception) {
                    if (callback != null) {
                        callback.onFailure(exception);
                    }
                }
                return;
        }
    }
}
