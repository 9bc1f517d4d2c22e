/*
 * Turns a login JSON response into a Boolean or an error for the next callback, in one of two ways
 * chosen by kind. Kind 0 checks login state: it forwards true when both status and login_status
 * are true, false otherwise, and any exception as a failure. Any other kind completes a login. It
 * resets SessionClient.started on every outcome, sets the adType flag on success and maps error
 * codes to exceptions. Only kind 0 tolerates a null callback.
 */
package ads.session;

import app.ads.internal.SdkConfig;

import logging.Logger2;

import jp.valdelix.sdk.common.ValdelixException;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginResponseHandler extends JsonCallback {

    public final int kind;
    public final SessionClient session;
    public final Logger2 callback;

    public LoginResponseHandler(SessionClient sessionClient, Logger2 callback, int kind) {
        super();
        this.kind = kind;
        this.session = sessionClient;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Throwable error, JSONObject json) {
        Logger2 listener = this.callback;
        switch (kind) {
            case 0:
                if (listener != null) {
                    listener.onFailure(error);
                    return;
                }
                return;
            default:
                // started is reset before forwarding, on failure just as on a response.
                SessionClient.started = false;
                listener.onFailure(error);
                return;
        }
    }

    @Override
    public final void onResponse(JSONObject json) {
        Logger2 listener = this.callback;
        switch (kind) {
            case 0:
                try {
                    Logger2.debug(json.toString(4));
                    // A missing or non-boolean key throws, and that is forwarded as a failure
                    // rather than as false.
                    if (json.getBoolean("status") && json.getBoolean("login_status")) {
                        if (listener != null) {
                            listener.onSuccess(true);
                            return;
                        }
                        return;
                    } else if (listener != null) {
                        listener.onSuccess(false);
                        return;
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailure(e);
                        return;
                    }
                    return;
                }
            default:
                SessionClient sessionClient = this.session;
                SessionClient.started = false;
                try {
                    // Codes are compared as strings; each path maps to a different
                    // ValdelixException code (3, 2 or 1).
                    if (json.getBoolean("status") && "100000000".equals(json.getString("error_code"))) {
                        // Only this path sets the flag; every failure leaves it as it was.
                        SdkConfig.setFlag(sessionClient.adType, true);

                        Logger2.debug("<<<<< login completed (" + sessionClient.adType.networkName + ")");
                        listener.onSuccess(true);
                    } else if ("202403001".equals(json.getString("error_code"))) {
                        Logger2.debug("<<<<< login failed (" + sessionClient.adType.networkName + ")");
                        listener.onFailure(new ValdelixException(3));
                    } else if ("parameter_error".equals(json.getString("kind"))) {
                        Logger2.debug("<<<<< login failed (" + sessionClient.adType.networkName + ")");
                        listener.onFailure(new ValdelixException(2));
                    } else {
                        Logger2.debug("<<<<< login failed (" + sessionClient.adType.networkName + ")");
                        listener.onFailure(new ValdelixException(1));
                    }
                } catch (JSONException e) {
                    Logger2.logException(e);
                    Logger2.debug("<<<<< login failed (" + sessionClient.adType.networkName + ")");
                    listener.onFailure(e);
                }
        }
    }
}
