/*
 * Opens an ad in ValdelixWebViewActivity for the recommend or reward SDK type, building the page
 * URL when run is called. It creates a FullScreenAdDialog, takes a request code from the shared
 * PreferenceStore counter and registers the dialog's listener container under that code, so the
 * activity result can be matched back. Query parameters come from installed-app lists in ApiCache
 * and from SdkConfig. The return URL they form is URL-encoded and passed as rturl to an API URL,
 * which becomes the intent's url extra. A missing URL or an unknown SDK type reports
 * ValdelixException(1) and closes the dialog without its callback.
 */
package app.recommend;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import ad.AdSession;
import ad.ViewAdCallback;

import ads.session.SessionClient;

import app.ad.AdViewCore;
import app.ad.FullScreenAdDialog;

import app.ads.internal.AdContainer;
import app.ads.internal.AdFormat;
import app.ads.internal.ApiCache;
import app.ads.internal.PreferenceStore;
import app.ads.internal.Position;
import app.ads.internal.RequestState;
import app.ads.internal.SdkConfig;
import app.ads.internal.SdkType;

import app.storage.AdIdState;
import app.storage.PrefsCrypto;

import logging.Logger2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import jp.valdelix.sdk.common.ValdelixException;
import jp.valdelix.sdk.common.ValdelixWebViewActivity;

import settings.AppSettings;

/**
 * 広告WebViewを開くタスク
 */
public final class AdOpenTask implements Runnable {
    /**
     * Its context must be an AdLoader, since run casts it, and that loader's sdkType picks the
     * dialog's placement.
     */
    public final ViewAdCallback requestHolder;
    public final Activity activity;
    /**
     * コールバック
     */
    public final RequestState callback;
    public final AdFormat adModel;
    /**
     * ロケーションの情報を持つ
     */
    public final String adLocation;
    public final Position viewParams;

    public AdOpenTask(ViewAdCallback requestHolder, Activity activity, RequestState callback, AdFormat adModel, String adLocation, Position viewParams) {
        this.requestHolder = requestHolder;
        this.activity = activity;
        this.callback = callback;
        this.adModel = adModel;
        this.adLocation = adLocation;
        this.viewParams = viewParams;
    }

    @Override
    public final void run() {
        AdContainer container = (AdLoader) this.requestHolder.context;
        int index = AdLoader.DEFAULT_INDEX;
        SdkType sdkType = container.sdkType;
        // A new dialog is made on each run; its closed flag is checked here and again before the
        // request, since it may close while the URL is built.
        AdViewCore adViewCore = new FullScreenAdDialog(activity, sdkType, callback);

        if (adViewCore.closed) {
            Logger2.log("ValdelixAdViewCore: already closed");
            return;
        }
        Intent intent = new Intent(adViewCore.activity, ValdelixWebViewActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // Intent flags
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // リクエストコードを生成
        int requestCode = PreferenceStore.requestCodeCounter++;
        // The counter is read before it is clamped: a counter at 65535 hands out 65535 and then
        // wraps to 30519, so later codes stay between 30519 and 65535.
        if (PreferenceStore.requestCodeCounter < 30519) {
            PreferenceStore.requestCodeCounter = 30519;
        }
        if (PreferenceStore.requestCodeCounter > 65535) {
            PreferenceStore.requestCodeCounter = 30519;
        }
        intent.putExtra("requestCode", requestCode);
        // Any earlier preference entry and container for this code are removed first, so a code
        // reused after wrap-around starts without earlier state.
        AppSettings.removeKey(PrefsCrypto.encrypt("opened0519", "opened" + requestCode));
        AdContainer.removeContainer(requestCode);
        //リクエスト元のListenerを追加
        AdContainer.putContainer(requestCode, adViewCore.listenerContainer);
        intent.putExtra("sdktype", adViewCore.placement.networkName);
        HashMap<String, String> params = new HashMap<>();
        SdkType placement = adViewCore.placement;
        AdFormat loc = this.adModel;

        // Recommend: blank package names are dropped while joining with ';', and splitting again
        // numbers the rest without gaps, e.g. ["a", "", "b"] gives "a;b;" and then
        // install_ad_id_list[0]=a and install_ad_id_list[1]=b.
        if (placement == SdkType.SDK_RECOMMEND) {
            StringBuilder installPackages = new StringBuilder();
            List<String> packages = (List<String>) ApiCache.get("packageInstalled_L7");
            if (packages == null) {
                packages = new ArrayList<>();
            }
            for (String pkg : packages) {
                if (pkg != null && !pkg.equals("")) {
                    installPackages.append(pkg).append(";");
                }
            }
            String rturl;
            params = new HashMap<>();
            // With ad tracking limited or no lastResult, URL 16 is used and savedParams plus
            // country_code are added; otherwise URL 15 is used alone.
            if (AdIdState.isAdTrackingLimited() || TextUtils.isEmpty(SdkConfig.lastResult)) {
                rturl = android.support.v4.media.ValdelixUtils.buildUrl(16);
                params.putAll(SdkConfig.savedParams);
                params.put("country_code", SdkConfig.appId);
            } else {
                rturl = android.support.v4.media.ValdelixUtils.buildUrl(15);
            }
            params.put("category_id", SdkConfig.sdkVersion);
            if (!TextUtils.isEmpty(installPackages.toString())) {
                String[] pkgs = installPackages.toString().split(";");
                int i = 0;
                for (String pkg : pkgs) {
                    if (pkg != null && !pkg.equals("")) {
                        params.put("install_ad_id_list[" + i + "]", pkg);
                        ++i;
                    }
                }
            }
            params.put("is_sdk", "1");
            params.put("url", rturl);
        } else if (placement == SdkType.SDK_REWARD) {
            StringBuilder installedAppIds = new StringBuilder();
            int version = AdSession.DEFAULT_INDEX;
            // アプリIDリスト取得
            List<String> selectedIds = (List<String>) ApiCache.get("packageInstalled_R9");
            if (selectedIds == null) {
                selectedIds = new ArrayList<>();
            }
            for (int i = 0; i < selectedIds.size(); ++i) {
                installedAppIds.append(selectedIds.get(i)).append(";");
            }
            String url = android.support.v4.media.ValdelixUtils.buildUrl(4);
            params = new HashMap<>();
            if (!TextUtils.isEmpty(installedAppIds.toString())) {
                String[] ids = installedAppIds.toString().split(";");
                int j = 0;
                for (String id : ids) {
                    if (id != null && !id.equals("")) {
                        params.put("appli_id_list[" + j + "]", id);
                        ++j;
                    }
                }
            }
            params.put("url", url);
            loc = null;
        }

        String rturl = null;
        Iterator<String> iterator = params.keySet().iterator();
        // Takes the "url" entry out of params so it is not sent as a query parameter; the loop
        // breaks right after remove, so the iterator never advances over the changed map.
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            String k = iterator.next();
            if (k.equals("url")) {
                rturl = params.get(k);
                params.remove(k);
                break;
            }
        }
        // Only the two branches above put a "url" entry, so any other SDK type fails here.
        if (rturl == null) {
            Logger2.log("ValdelixAdViewCore: unset url");
            adViewCore.notifyFailed(new ValdelixException(1));
            adViewCore.closeWithoutCallback();
            return;
        }

        if (!TextUtils.isEmpty(adLocation)) {
            params.put("ad_location", adLocation);
        }
        if (loc != null) {
            params.put("ad_model", loc.getName());
        }

        if (viewParams != null)
            params.put("vertical_align", String.valueOf(viewParams.value));

        if (adViewCore.closed) {
            Logger2.log("ValdelixAdViewCore: already closed");
            return;
        }
        Logger2.log("-- ValdelixAdViewCore call API --");
        Logger2.log("url      :" + rturl);
        Logger2.log("params   :" + params);
        String installadid = null;
        Iterator<String> iterator2 = params.keySet().iterator();
        while (true) {
            if (!iterator2.hasNext()) {
                break;
            }
            String k = iterator2.next();
            // A plain install_ad_id_list value, if present, is expanded the same way into numbered
            // keys, again breaking right after remove.
            if (Objects.equals(k, "install_ad_id_list")) {
                installadid = params.get(k);
                params.remove(k);
                break;
            }
        }
        if (installadid != null) {
            String[] pkgs = installadid.split(";");
            int i = 0;
            for (String pkg : pkgs) {
                if (pkg != null && !pkg.equals("")) {
                    params.put("install_ad_id_list[" + i + "]", pkg);
                    ++i;
                }
            }
        }
        // Values are appended raw and the whole string is encoded below. The final delete drops
        // the trailing '&', or the '?' when params is empty, which leaves the bare URL. HashMap
        // order decides the parameter order, e.g. "u?a=1&b=2".
        StringBuilder builder = new StringBuilder(rturl);
        builder.append("?");
        for (String k : params.keySet()) {
            builder.append(k).append("=").append(params.get(k)).append("&");
        }
        builder.deleteCharAt(builder.length() - 1);
        Logger2.log("rturl    :" + builder);

        String rturl_enc = "";
        try {
            // Encoding the full URL lets it travel as one parameter value; Java always supports
            // UTF-8, so the catch, which would leave an empty string, does not run.
            rturl_enc = URLEncoder.encode(builder.toString(), "utf-8");
        } catch (UnsupportedEncodingException e2) {
            Logger2.logException(e2);
        }
        android.support.v4.media.ValdelixUtils.logMessage("rturl-enc:", rturl_enc);

        // API URL
        String levelPrefix;
        // The API prefix follows the same rules as the return URL: URL 1 for reward, URL 12 or 11
        // for recommend under the tracking test used above, and failure for any other type.
        if (placement == SdkType.SDK_REWARD) {
            levelPrefix = android.support.v4.media.ValdelixUtils.buildUrl(1);
        } else if (placement == SdkType.SDK_RECOMMEND) {
            if (AdIdState.isAdTrackingLimited() || TextUtils.isEmpty(SdkConfig.lastResult)) {
                levelPrefix = android.support.v4.media.ValdelixUtils.buildUrl(12);
            } else {
                levelPrefix = android.support.v4.media.ValdelixUtils.buildUrl(11);
            }
        } else {
            Logger2.log("ValdelixAdViewCore: Unknown SDK");
            adViewCore.notifyFailed(new ValdelixException(1));
            adViewCore.closeWithoutCallback();
            return;
        }

        HashMap<String, String> param = SessionClient.buildParams(adViewCore.placement, SdkConfig.lastResult, SdkConfig.getUserId(), rturl_enc);
        // rturl is set after buildParams, so this encoded value replaces any rturl entry that
        // buildParams added.
        param.put("rturl", rturl_enc);

        StringBuilder postRequest = Logger2.buildRequestUrl(levelPrefix, false, param, true);

        intent.putExtra("url", new String(postRequest));
        Logger2.log("##### Start WebView Activity : " + new String(postRequest));

        // The result returns with requestCode, the key under which the listener container was
        // registered above.
        adViewCore.activity.startActivityForResult(intent, requestCode);
    }
}
