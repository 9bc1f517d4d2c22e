/*
 * One callback class whose kind field selects among six behaviours, with target cast to a
 * different type for each kind. Kind 0 removes a click id from the stored click-id JSON and saves
 * it. Kind 2 deletes the stored ad id of each package in an app-list reply. Kind 3 follows an
 * install report by refreshing that list, setting an installed flag in preferences and notifying
 * the recommend callback. Kind 4 records a response code on a banner controller, and the default
 * kind marks a banner loaded and requests ad status for two formats.
 */
package app.ads.internal;

import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.recommend.RecommendBase;
import app.recommend.RecommendCallback;
import app.recommend.AdLoader;
import app.storage.AdIdStorage;
import app.storage.PrefsCrypto;
import logging.Logger2;
import jp.obririx.prospia.BannerController;
import jp.obririx.prospia.ResponseHandler;
import settings.AppSettings;

public final class SessionCallback extends Logger2 {
    // selects which of the merged callbacks this instance performs
    public final int kind;
    /**
     * Its runtime type depends on kind: a click id String for 0, an AdIdStorage for 2, a
     * RecommendCallback for 3, a ResponseHandler for 4 and a BannerController otherwise; a
     * mismatched pair throws ClassCastException.
     */
    public final Object target;

    public SessionCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFailure(Throwable error) {
        switch (kind) {
            case 0: break;
            case 1: break;
            case 2: Logger2.logError(error); break;
            // Kind 3 forwards the failure only when the recommend callback has a target callback
            // set.
            case 3:
                RecommendCallback recommendCallback = (RecommendCallback) target;
                if (recommendCallback.callback != null) {
                    recommendCallback.callback.onFailure(error);
                }
                break;
            case 4: error.getMessage(); break;
            default:
                // The default kind clears all three banner flags before discarding the error
                // message.
                BannerController bc = (BannerController) target;
                bc.visible = false;
                bc.bottomVisible = false;
                bc.loaded = false;
                error.getMessage();
                break;
        }
    }

    @Override
    public final void onSuccess(Object data) {
        switch (kind) {
            case 0: {
                // Remove the noticed click id entry from the stored click id data.
                Logger2.loadClickIds();
                String c = (String) target;
                JSONObject json = Logger2.clickIds;
                if (json != null) {
                    boolean flg = false;
                    JSONArray array = json.optJSONArray("data");
                    // Scans from the end and stops at the first match, so only the last entry with
                    // that id is removed; for ids [a, b, a] with target a, only index 2 goes.
                    for (int i = array.length() - 1; i >= 0; --i) {
                        JSONObject obj = array.optJSONObject(i);
                        String cId = obj.optString("click_id");
                        if (cId.equals(c)) {
                            Logger2.log(String.format(
                                    "[ValdelixClickId] remove noticed : %s = %s, %s = %s, %s = %s, %s = %s",
                                    "appli_id", obj.optString("appli_id"),
                                    "click_id", cId,
                                    "package_name", obj.optString("package_name"),
                                    "created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.JAPAN).format(new Date(obj.optLong("created_at")))));
                            array.remove(i);
                            flg = true;
                            break;
                        }
                    }
                    // The data array is put back and saved only when an entry was removed and the
                    // put succeeded; otherwise nothing is written.
                    if (flg) {
                        try {
                            Logger2.clickIds.put("data", array);
                        } catch (JSONException e) {
                            flg = false;
                        }
                    }
                    if (flg) {
                        Logger2.saveClickIds();
                    }
                }
                break;
            }
            case 1: break;
            case 2: {
                // Non-array data is ignored. Each element is handled in its own try block, so a
                // malformed element is logged and the loop moves on to the next one.
                if (data instanceof JSONArray) {
                    JSONArray ja = (JSONArray) data;
                    for (int i = 0; i < ja.length(); ++i) {
                        try {
                            String packageName = ja.getJSONObject(i).getString("default_package");
                            AdIdStorage st = (AdIdStorage) target;
                            if (AdIdStorage.readAdId(st, packageName) != null) {
                                AdIdStorage.deleteAdId(st, packageName);
                            }
                        } catch (Exception e) {
                            Logger2.logError(e);
                        }
                    }
                }
                break;
            }
            case 3: {
                RecommendCallback rc = (RecommendCallback) target;
                AdContainer core = rc.core;
                int i = AdLoader.DEFAULT_INDEX;
                SdkType sdkType = core.sdkType;
                AdIdStorage adIdStorage = new AdIdStorage(sdkType);
                // The refreshed list goes to a kind 2 callback, so stored ad ids for listed
                // packages are deleted when the reply arrives; the code does not wait for that
                // reply before writing the flag below.
                adIdStorage.requestAppliList(new SessionCallback(adIdStorage, 2));

                Logger2.log("post install register.");
                PreferenceStore st = core.sessionCache;
                SharedPreferences sp = st.preferences;
                // The preference key is the SHA-256 hex of RecommendInstalledFlg, not the plain
                // name, and commit writes synchronously; if the store has no preferences the flag
                // is skipped, but the callback still gets true.
                String key = PrefsCrypto.sha256Hex("RecommendInstalledFlg");
                boolean val = true;
                if (sp != null) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean(key, val);
                    editor.commit();
                }
                if (rc.callback != null) {
                    rc.callback.onSuccess(Boolean.valueOf(val));
                }
                break;
            }
            case 4: {
                if (data instanceof Integer) {
                    int resCode = (Integer) data;
                    // The target's owner is a SessionCallback of the default kind, so the code
                    // reaches that owner's BannerController.
                    SessionCallback owner = ((ResponseHandler) target).owner;
                    ((BannerController) owner.target).stateCode = resCode;
                }
                break;
            }
            default: {
                BannerController bc = (BannerController) target;
                // userIdDirty is set to true before setUserId is called.
                bc.userIdDirty = true;
                bc.setUserId();
                bc.loaded = true;
                AdFormat format = AdFormat.AREA_RECTANGLE;
                ResponseHandler responseHandler = new ResponseHandler(this, 0);
                AdLoader core = RecommendBase.core;
                // Each format gets its own isReady check with its own handler: the rectangle
                // status goes to ResponseHandler kind 0 and the list status to kind 1. The list
                // request checks readiness twice before sending, and both calls need
                // RecommendBase.core to be non-null.
                boolean valid = AppSettings.isReady(responseHandler);
                if (valid) {
                    RecommendBase.core.getAdStatus(format, responseHandler);
                }
                ResponseHandler responseHandler2 = new ResponseHandler(this, 1);
                boolean valid2 = AppSettings.isReady(responseHandler2);
                if (valid2) {
                    format = AdFormat.LIST;
                    if (AppSettings.isReady(responseHandler2)) {
                        RecommendBase.core.getAdStatus(format, responseHandler2);
                    }
                }
                break;
            }
        }
    }
}
