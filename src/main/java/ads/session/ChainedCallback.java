/*
 * Passes a result on to the next Logger2 callback after a side effect that depends on kind. Kind 0
 * records session start success or failure as a flag for the SessionClient's adType. Kind 1 turns
 * a JSON array of application entries into the first stored ad ID found among their packages. Any
 * other kind sets or removes the encrypted reward-initialized preference of an AdSession. target
 * must be of the type its kind expects, because each branch casts it without a check. The side
 * effect runs even when next is null; then nothing is forwarded.
 */
package ads.session;

import android.content.SharedPreferences;

import app.ads.internal.AdContainer;
import app.ads.internal.PreferenceStore;
import app.ads.internal.SdkConfig;

import app.storage.AdIdStorage;
import app.storage.PrefsCrypto;

import logging.Logger2;

import java.util.ArrayList;
import java.util.Iterator;

import ad.AdSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 種別ごとの処理を行ってから次のコールバックへ結果を渡すコールバック
 */
public final class ChainedCallback extends Logger2 {

    /**
     * Selects the branch in both onFailure and onSuccess: 0, 1, or any other value for the reward
     * branch.
     */
    public final int kind;
    public final Object target;
    public final Logger2 next;

    public ChainedCallback(Object target, Logger2 next, int kind) {
        super();
        this.kind = kind;
        this.target = target;
        this.next = next;
    }

    @Override
    public final void onFailure(Throwable error) {
        Object targetObj = this.target;
        Logger2 listener = this.next;
        // Each failure branch logs, then hands the same Throwable on unchanged.
        switch (kind) {
            case 0:
                Logger2.debug(error.getMessage());
                // Sets the flag for this client's adType to false; the matching success branch
                // sets it to true.
                SdkConfig.setFlag(((SessionClient) targetObj).adType, false);
                if (listener != null) {
                    listener.onFailure(error);
                    return;
                }
                return;
            case 1:
                Logger2.logException(error);
                if (listener != null) {
                    listener.onFailure(error);
                    return;
                }
                return;
            default:
                AdContainer container = (AdSession) targetObj;
                int sessionState = AdSession.DEFAULT_INDEX;
                PreferenceStore sessionCache = container.sessionCache;
                // The key is derived by sha256Hex from the same name that onSuccess stores under,
                // so removing it undoes a recorded reward initialization.
                String flagKey = PrefsCrypto.sha256Hex("RewardInitializedFlg");
                SharedPreferences adPrefs = sessionCache.preferences;
                // Without preferences there is nothing to remove, but the failure is still logged
                // and forwarded.
                if (adPrefs != null) {
                    SharedPreferences.Editor edit = adPrefs.edit();
                    edit.remove(flagKey);
                    // commit writes synchronously, so the flag is gone before the next callback
                    // runs.
                    edit.commit();
                }
                Logger2.debug("### failed to post application install.");
                if (listener != null) {
                    listener.onFailure(error);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        Logger2 listener = this.next;
        Object targetObj = this.target;
        switch (kind) {
            case 0:
                Logger2.debug("########## session start successful. ##########");
                SdkConfig.setFlag(((SessionClient) targetObj).adType, true);
                if (listener != null) {
                    listener.onSuccess(obj);
                    return;
                }
                return;
            case 1:
                // A result that is not a JSONArray ends here without calling the next callback.
                if (obj instanceof JSONArray) {
                    JSONArray array = (JSONArray) obj;
                    ArrayList<String[]> packageNames = new ArrayList<String[]>();
                    // An element missing appli_id or default_package is logged and skipped, so
                    // packageNames may be shorter than the array; three elements with the second
                    // lacking default_package give two entries.
                    for (int index = 0; index < array.length(); index++) {
                        try {
                            String[] entry = new String[2];
                            JSONObject json = array.getJSONObject(index);
                            entry[0] = json.getString("appli_id");
                            entry[1] = json.getString("default_package");
                            packageNames.add(entry);
                        } catch (Exception e) {
                            Logger2.logException(e);
                        }
                    }
                    Logger2.debug("### Searching ADID from ExternalStorage.");
                    Iterator<String[]> it = packageNames.iterator();

                    String[] strArr;
                    // Tries each default_package in array order and stops at the first readAdId
                    // result that is not null; when the iterator runs out, strArr is null, and
                    // with no entries readAdId is never called.
                    do {
                        if (!it.hasNext()) {
                            strArr = null;
                            break;
                        }
                        String[] tmp = it.next();
                        strArr = AdIdStorage.readAdId((AdIdStorage) targetObj, tmp[1]);
                    } while (strArr == null);

                    if (strArr != null) {
                        // strArr[0] and strArr[1] are both read here, so the value found must hold
                        // at least two items.
                        Logger2.debug("### found (" + strArr[0] + "/" + strArr[1] + ")");
                        if (listener != null) {
                            listener.onSuccess(strArr);
                            return;
                        }
                        return;
                    }
                    Logger2.debug("### not found.");
                    if (listener != null) {
                        // Not finding an ID counts as success with a null result, not as a
                        // failure.
                        listener.onSuccess(null);
                        return;
                    }
                    return;
                }
                return;
            default:
                AdContainer container = (AdSession) targetObj;
                int sessionState = AdSession.DEFAULT_INDEX;
                // Stores "1", encrypted under the flag name, at the hashed key that onFailure
                // removes.
                container.sessionCache.putPreference(PrefsCrypto.sha256Hex("RewardInitializedFlg"), PrefsCrypto.encrypt("RewardInitializedFlg", "1"));
                Logger2.debug("########## reward initialize finished. ##########");
                if (listener != null) {
                    // Forwards SdkConfig.lastResult rather than obj, so the reply this call
                    // received is not passed on.
                    listener.onSuccess(SdkConfig.lastResult);
                }
        }
    }
}
