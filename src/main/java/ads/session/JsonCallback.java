package ads.session;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import app.measurement.tasks.ComponentBase;
import jp.valdelix.sdk.common.ValdelixException;

/**
 * The reply of an ads.session.HttpRequestTask: message 0 carries the body, which is parsed here
 * and handed to onResponse; message 1 carries {Throwable, body or null} for onFailure.
 */
public abstract class JsonCallback extends ComponentBase {

    public abstract void onResponse(JSONObject response);

    public abstract void onFailure(Throwable error, JSONObject response);

    @Override
    public void dispatchMessage(Message msg) {
        if (msg.what == 0) {
            JSONObject json;
            try {
                // A body that is null or not JSON ends in onFailure with a null response and never
                // reaches onResponse.
                json = new JSONObject((String) msg.obj);
            } catch (JSONException | RuntimeException e) {
                onFailure(e, null);
                return;
            }
            onResponse(json);
        } else if (msg.what == 1) {
            Object[] list = (Object[]) msg.obj;
            // list[1] may be null when the failure came with no body.
            onFailure((Throwable) list[0], (JSONObject) list[1]);
        } else {
            super.dispatchMessage(msg);
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onFailure() {
        onFailure(new ValdelixException("unknown message code  (Other Reason)"), null);
    }
}
