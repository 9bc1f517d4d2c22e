/*
 * Loads recommend ad lists and templates for the recommend SDK type and registers its install.
 * Each load method first checks AppSettings readiness. It then serves JSON already held in
 * ApiCache when that JSON has a "list" entry, and otherwise starts a callback chain through the
 * inherited execute. startRecommend runs the two loads in order, and the RecommendCallback mode
 * number picks how each result is handled.
 */
package app.recommend;

import android.support.v4.media.ValdelixUtils;
import android.text.TextUtils;

import java.util.HashMap;

import logging.Logger2;

import app.ads.internal.AdContainer;
import app.ads.internal.ApiCache;
import app.ads.internal.AppListCallback;
import app.ads.internal.SdkConfig;
import app.ads.internal.PreferenceStore;
import app.ads.internal.SdkType;
import app.ads.internal.SessionStartCallback;
import app.ads.internal.SettingsResponseHandler;

import app.ad.RecommendAdManager;
import app.storage.AdIdState;

import settings.AppSettings;

import org.json.JSONObject;

public final class AdLoader extends AdContainer {
    public static final int DEFAULT_INDEX;
    public boolean disabled;

    static {
        DEFAULT_INDEX = 0;
    }

    public AdLoader() {
        this.disabled = false;
        this.sessionCache = new PreferenceStore();
        // sdkType is set before the preferences are fetched because getPreferences reads it to
        // pick the store; sessionCache must exist before its preferences field is assigned.
        this.sdkType = SdkType.SDK_RECOMMEND;

        // プレファレンスストア
        this.sessionCache.preferences = AppSettings.getPreferences(this.sdkType);
    }

    /**
     * L14取得用
     *
     * @param listener コールバック
     */
    public final void loadRecommendAds(final RecommendCallback listener) {
        // Nothing further runs when isReady returns false.
        if (!AppSettings.isReady(listener)) {
            return;
        }
        // Mode 0 wraps the listener, and the same wrapper serves both the cached and the loaded
        // result.
        final RecommendCallback callback = new RecommendCallback(this, listener, 0);
        //アプリリスト取得API取得情報の取得
        JSONObject json = (JSONObject) ApiCache.get(RecommendAdManager.getAdResponseKey());
        Logger2.log("########## L-14 cache json : " + json);

        // キャッシュに存在する場合、キャッシュ内容を返す
        if (json != null && json.has("list")) {
            Logger2.log("=== get Appli list (L14_ADDATA_DISPLAY_FOR_KEY) : cached");
            RecommendAdManager.parseAdData(json, callback);
            return;
        }

        // ロード
        SettingsResponseHandler responseHandler = new SettingsResponseHandler(this, callback, listener);
        // SessionStartCallback starts the chain and hands its response to SettingsResponseHandler,
        // which feeds the wrapper above.
        SessionStartCallback session = new SessionStartCallback(this, responseHandler, listener);

        try {
            // Exceptions thrown while starting the request are only logged here, not rethrown.
            this.execute(session);
        } catch (final Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * L15-Template取得用
     *
     * @param listener コールバック
     */
    public final void loadTemplateAds(Logger2 listener) {
        if (!AppSettings.isReady(listener)) {
            return;
        }
        // Same flow as loadRecommendAds, but with mode 1, the template cache key and LoginCallback
        // kind 0 as the first step.
        final RecommendCallback callback = new RecommendCallback(this, listener, 1);
        //アプリリスト取得API取得情報の取得
        JSONObject json = (JSONObject) ApiCache.get(RecommendAdManager.getTemplateDataKey());
        Logger2.log("########## L-15 cache json : " + json);

        // キャッシュに存在する場合、キャッシュ内容を返す
        if (json != null && json.has("list")) {
            Logger2.log("=== get Appli list (L15_ADDATA_TEMPLATE_FOR_KEY) : cached");
            RecommendAdManager.parseTemplateData(json, callback);
            return;
        }

        // ロード
        LoginCallback session = new LoginCallback(this, callback, listener, 0);

        try {
            this.execute(session);
        } catch (final Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Loads the L-14 ad data and then the L-15 templates; the listener hears of the second, or of
     * the first failure.
     */
    public final void startRecommend(final Logger2 listener) {
        loadRecommendAds(new RecommendCallback(this, new Logger2() {
            @Override
            public void onSuccess(Object result) {
                // The result of the first load is not used; success only starts the template load
                // with the caller's listener.
                loadTemplateAds(listener);
            }

            @Override
            public void onFailure(Throwable error) {
                listener.onFailure(error);
            }
        }, 0));
    }

    /**
     * Asks for the category and country (AppListCallback kind 1 stores them), then LoginCallback
     * registers the install once; RecommendCallback mode 3 marks the recommend SDK initialised
     * and tells the callback.
     */
    public final void initializeRecommend(Logger2 callback) {
        HashMap params = new HashMap();
        String url;
        // URL 30 is used only when ad tracking is not limited and SdkConfig.lastResult is
        // non-empty, otherwise URL 31; AdOpenTask applies the same test to its own URLs.
        if (!AdIdState.isAdTrackingLimited() && !TextUtils.isEmpty(SdkConfig.lastResult)) {
            url = ValdelixUtils.buildUrl(30);
        } else {
            url = ValdelixUtils.buildUrl(31);
        }
        // savedParams are sent with either URL.
        params.putAll(SdkConfig.savedParams);
        LoginCallback next = new LoginCallback(this, new RecommendCallback(this, callback, 3), callback, 1);
        getClient().post(url, params, new AppListCallback(this, next, 1));
    }
}
