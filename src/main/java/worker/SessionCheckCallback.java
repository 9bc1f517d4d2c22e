/*
 * Handles the reply to a reward session check. From a JSON array of app objects, it collects the
 * appli_id of each app whose default_package is installed. It passes that list to the stored
 * session's reloadAds only when at least one app matched. A failure is only logged.
 */
package worker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ad.AdSession;
import logging.Logger2;
import settings.AppSettings;

/**
 * Gets the reward app list after the reward session check (kind 0): the listed apps now installed
 * are registered through the session.
 */
public final class SessionCheckCallback extends Logger2 {
    public final AdSession session;
    public final int kind;

    public SessionCheckCallback(AdSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
        // Any result other than a JSONArray, including null, is dropped without logging.
        if (!(result instanceof JSONArray)) return;
        JSONArray list = (JSONArray) result;
        ArrayList<String> installed = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject app = list.optJSONObject(i);
            // Non-object elements are skipped, and a missing default_package is looked up as an
            // empty string.
            if (app != null && AppSettings.isAppInstalled(app.optString("default_package"))) {
                installed.add(app.optString("appli_id"));
            }
        }
        if (!installed.isEmpty()) {
            session.reloadAds(installed, null);
        }
    }

    @Override
    public void onFailure(Throwable error) {
        Logger2.logError(error);
    }
}
