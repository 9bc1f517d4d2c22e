package app.ad;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import app.ads.internal.SdkConfig;
import app.ads.internal.SdkType;
import app.storage.AdIdState;
import logging.Logger2;
import ads.session.SessionClient;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public final class WebAppBridge {

    /**
     * Get login parameters.
     *
     * @return JSON represent login parameters, or an empty object when
     *         tracking is limited or no click id is stored.
     */
    @JavascriptInterface
    public String getLoginParameters() {
        String clickId = SdkConfig.lastResult;
        String userId = SdkConfig.getUserId();
        // This uses the same condition as use in AdInfo.makeJson, so the page gets login
        // parameters only when tracking links carry the click id too.
        if (AdIdState.isAdTrackingLimited() || TextUtils.isEmpty(clickId)) {
            return "{}";
        } else {
            HashMap<String, String> params = SessionClient.buildParams(
                    SdkType.SDK_RECOMMEND, clickId, userId, null);
            return new JSONObject(params).toString();
        }
    }

    /**
     * Get latest UserId of device.
     *
     * @return User identify.
     */
    @JavascriptInterface
    public String getUserId() {
        String userId = SdkConfig.getUserId();
        if (TextUtils.isEmpty(userId)) {
            // A null id becomes "" so JavaScript always receives a string.
            userId = "";
        }
        Logger2.log(String.format(
                "[ValdelixJSObject] getUserId = %s", userId));
        return userId;
    }

    /**
     * Generate new click_id for current click event.
     *
     * @return New ClickId.
     */
    @JavascriptInterface
    public String newClickId() {
        // This is not stored here. The page has to pass it back through registClickId for it to be
        // saved.
        String clickId = UUID.randomUUID().toString();
        Logger2.log(String.format(
                "[ValdelixJSObject] new click_id = %s", clickId));
        return clickId;
    }

    /**
     * Save click id, app-id and package.
     *
     * @param clickId        ClickId generate from newClickId function.
     * @param valdelixAppId Valdelix AppId
     * @param clickScheme    Scheme, only logged
     * @param launchClass    Package name
     * @return always 1
     */
    @JavascriptInterface
    public int registClickId(String clickId, String valdelixAppId,
            String clickScheme, String launchClass) {
        String log;
        log = "[ValdelixJSObject] registClickId click_id = %s, "
                + "appli_id = %s, scheme = %s, package = %s";
        Logger2.log(String.format(log, clickId, valdelixAppId, clickScheme,
                launchClass));
        // The launchClass argument is saved in the package slot.
        Logger2.saveClickId(clickId, valdelixAppId, launchClass);
        return 1;
    }
}
