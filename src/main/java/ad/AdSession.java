package ad;

import android.support.v4.media.ValdelixUtils;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import ads.session.ChainedCallback;
import ads.session.SessionClient;
import app.ads.internal.AdContainer;
import app.ads.internal.InitResponseHandler;
import app.ads.internal.PreferenceStore;
import app.ads.internal.SdkConfig;
import app.ads.internal.SdkType;
import app.storage.PrefsCrypto;
import logging.Logger2;
import settings.AppSettings;

/**
 * The analysis (kind 0: analysis actions and own ads) or reward (kind 1) side of the SDK, with its
 * own preferences.
 */
public final class AdSession extends AdContainer {
    public static final int DEFAULT_INDEX = 0;

    /**
     * Any kind other than 1 gives the analysis side. The store reads the preferences kept for the
     * chosen SDK type.
     */
    public AdSession(int kind) {
        this.sdkType = kind == 1 ? SdkType.SDK_REWARD : SdkType.SDK_ANALYSIS;
        this.sessionCache = new PreferenceStore();
        this.sessionCache.preferences = AppSettings.getPreferences(this.sdkType);
    }

    /** Reward is in use (the server's RewardUseFlg), initialised, and a user id is set. */
    public final boolean shouldCheckSession() {
        // Both flags are looked up under PrefsCrypto.sha256Hex of the flag name. The use flag
        // counts as set for any value except null and "0".
        String usable = AppSettings.getValue(SdkType.SDK_REWARD, PrefsCrypto.sha256Hex("RewardUseFlg"));
        String initialized = sessionCache.getPreference(PrefsCrypto.sha256Hex("RewardInitializedFlg"));
        // The initialised flag is stored encrypted and must decrypt to exactly "1". An empty user
        // id also fails the check.
        return usable != null && !usable.equals("0")
                && initialized != null && "1".equals(PrefsCrypto.decrypt("RewardInitializedFlg", initialized))
                && !TextUtils.isEmpty(SdkConfig.getUserId());
    }

    /**
     * Posts the reward install registration for the given app ids (none at init), signed; on
     * success ChainedCallback kind 2 marks reward initialised and tells the callback.
     */
    public final void reloadAds(List appliIds, Logger2 callback) {
        HashMap params = SessionClient.buildParams(SdkType.SDK_REWARD, SdkConfig.lastResult, SdkConfig.getUserId(), null);
        // Each id becomes an indexed field, appli_id[0], appli_id[1] and so on. An empty list adds
        // none.
        for (int i = 0; i < appliIds.size(); i++) {
            params.put("appli_id[" + i + "]", String.valueOf(appliIds.get(i)));
        }
        // The saved params go in last, so any key they share with the built params replaces it.
        params.putAll(SdkConfig.savedParams);
        getClient().post(ValdelixUtils.buildUrl(3), params, new InitResponseHandler(new ChainedCallback(this, callback, 2), 0));
    }
}
