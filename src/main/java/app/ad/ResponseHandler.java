/*
 * Response callback that only logs. A successful response is checked for its error_code and
 * printed; a failed one is logged with its error body and throwable. mode picks a switch branch,
 * but both branches of each switch log the same lines.
 */
package app.ad;

import ads.session.JsonCallback;
import logging.Logger2;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseHandler extends JsonCallback {
    public final int mode;

    public ResponseHandler(final int mode) {
        super();
        this.mode = mode;
    }


    @Override
    public final void onResponse(final JSONObject response) {
        switch (mode) {
            case 0:
                try {
                    String error_code = response.getString("error_code");
                    // Only the exact string 100000000 counts as success; any other code logs Error
                    // 1, and the response is printed with an indent of 4 either way.
                    if ("100000000".equals(error_code)) {
                        Logger2.log("########## Success : L-12 Success. ##########");
                    } else {
                        Logger2.log("########## Error 1 : L-12 Error. ##########");
                    }
                    Logger2.log(response.toString(4));
                } catch (JSONException e) {
                    // A missing error_code throws here, so Error 2 is logged and the response is
                    // not printed.
                    Logger2.log("########## Error 2 : L-12 Error. ##########");
                    Logger2.logError(e);
                }
                break;
            default:
                try {
                    String error_code = response.getString("error_code");
                    if ("100000000".equals(error_code)) {
                        Logger2.log("########## Success : L-12 Success. ##########");
                    } else {
                        Logger2.log("########## Error 1 : L-12 Error. ##########");
                    }
                    Logger2.log(response.toString(4));
                } catch (JSONException e) {
                    Logger2.log("########## Error 2 : L-12 Error. ##########");
                    Logger2.logError(e);
                }
                break;
        }
    }

    @Override
    public final void onFailure(final Throwable error, final JSONObject errorResponse) {
        switch (mode) {
            case 0 ->
                {Logger2.log("########## Error 3 : L-12 Error. ##########");
                // String.valueOf prints null when there is no error body instead of throwing.
                Logger2.log(String.valueOf(errorResponse));
                Logger2.logError(error);}
            default ->
                {Logger2.log("########## Error 3 : L-12 Error. ##########");
                Logger2.log(String.valueOf(errorResponse));
                Logger2.logError(error);}
        }
    }
}
