/*
 * Keeps a static registry of per-request state keyed by int, and gives each container instance the
 * shared steps for fetching an app list and an ad status. loadAppList serves a cached JSON array
 * from ApiCache when one exists; otherwise it picks an endpoint by sdkType and posts, and
 * AppListCallback kind 0 caches the reply. getAdStatus uses the per-format status and expiry kept
 * in sessionCache. On a cache miss it runs execute, which waits through MutexWatchdog before
 * starting a session, and SessionStartCallback kind 0 later stores the new status and expiry.
 * sdkType and sessionCache must be set before any instance method is used.
 */
package app.ads.internal;

import android.support.v4.media.ValdelixUtils;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.Date;
import java.util.HashMap;

import jp.valdelix.sdk.common.ValdelixException;

import org.json.JSONArray;

import ad.ActionCallback;
import androidx.activity.result.g_2;
import app.recommend.AdLoader;
import app.recommend.SyncCallback;
import app.storage.AdIdState;
import logging.Logger2;

public abstract class AdContainer {
    /**
     * Static and shared by every container; keys are caller-chosen ints and values are
     * RequestState objects, written only through putContainer and read back through casts.
     */
    public static final SparseArray containers = new SparseArray();
    public SdkType sdkType;
    public PreferenceStore sessionCache;

    public static void removeContainer(int key) {
        containers.delete(key);
    }

    /**
     * A missing key returns at once; a stored entry that is not a RequestState throws
     * ClassCastException from the cast.
     */
    public static void checkContainer(int key) {
        if (containers.get(key) == null) {
            return;
        }
        ((RequestState) containers.get(key)).getClass();
    }

    /**
     * Returns null both when no entry exists for the key and when the stored RequestState has no
     * listener.
     */
    public static WebViewListener getContainerData(int key) {
        if (containers.get(key) == null) {
            return null;
        }
        return ((RequestState) containers.get(key)).listener;
    }

    public static void putContainer(int key, RequestState data) {
        // Throws NullPointerException on a null argument before anything is logged or stored; each
        // field is then logged as its value or the literal null, and the entry replaces any
        // earlier one at the same key.
        data.getClass();
        Logger2.log("##### Output Container Data Start ####");
        String name = data.name;
        if (name != null) {
            Logger2.log("adRequestCode => ".concat(name));
        } else {
            Logger2.log("adRequestCode => null");
        }
        String tag = data.tag;
        if (tag != null) {
            Logger2.log("adLocation => ".concat(tag));
        } else {
            Logger2.log("adLocation => null");
        }
        AdFormat type = data.type;
        if (type != null) {
            Logger2.log("adModel => " + type.label());
        } else {
            Logger2.log("adModel => null");
        }
        Logger2.log("webViewListener => null");
        if (data.listener != null) {
            Logger2.log("webViewListener2 => active");
        } else {
            Logger2.log("webViewListener2 => null");
        }
        Logger2.log("##### Output Container Data End ####");
        containers.put(key, data);
    }

    public final void loadAppList(SyncCallback callback) {
        // AppListCallback kind 0 writes this same key, so a reply stored within the last ten
        // minutes skips the request; for example, network name RecommendNetwork gives the key
        // RecommendNetwork_R7.
        String cacheKey = sdkType.networkName + "_R7";
        JSONArray array = (JSONArray) ApiCache.get(cacheKey);
        if (array != null) {
            Logger2.log("=== get Appli list (" + sdkType.networkName + ") : cached");
            callback.onSuccess(array);
            return;
        }
        String url = null;
        HashMap params = new HashMap();
        // Only SDK_REWARD and SDK_RECOMMEND produce a URL, and every other type leaves url null.
        // For recommend, one endpoint is used when ad tracking is not limited and
        // SdkConfig.lastResult is non-empty; otherwise the fallback endpoint also gets
        // add_package_flg and appli_id.
        if (sdkType == SdkType.SDK_REWARD) {
            url = ValdelixUtils.buildUrl(5);
        } else if (sdkType == SdkType.SDK_RECOMMEND) {
            if (!AdIdState.isAdTrackingLimited()
                    && !TextUtils.isEmpty(SdkConfig.lastResult)) {
                url = ValdelixUtils.buildUrl(25);
            } else {
                url = ValdelixUtils.buildUrl(18);
                params.put("add_package_flg", "1");
                params.put("appli_id", SdkConfig.sdkName);
            }
        }
        // On a mismatch the failure is reported and no request is sent.
        if (url == null) {
            callback.onFailure(new ValdelixException("SDK type mismatch"));
            return;
        }
        Logger2.log(">>> get Appli list (" + sdkType.networkName + ")");
        g_2 client = getClient();
        // Saved parameters are merged last, so they overwrite any same-named keys set above.
        params.putAll(SdkConfig.savedParams);
        client.post(url, params, new AppListCallback(this, callback, 0));
    }

    public final g_2 getClient() {
        return g_2.forSdk(sdkType);
    }

    /**
     * The listener is wrapped twice. SdkAvailabilityCallback kind 0 starts a session when the wait
     * ends with a positive result and otherwise fails the original listener. LoginCallback kind 0
     * turns the session result into success only for Boolean true. An exception from starting the
     * watchdog is logged and never reaches the listener.
     */
    public final void execute(Logger2 listener) {
        Logger2 loginCallback = new LoginCallback(listener, 0);
        SdkAvailabilityCallback availabilityCallback =
                new SdkAvailabilityCallback(this, loginCallback, listener, 0);
        try {
            MutexWatchdog.startWatchdog(null, availabilityCallback);
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * A null adModel fails the listener at once. When SdkConfig.lastResult is null, the cached
     * status for that format id is reset to 0 with no expiry, and the listener gets 0. Otherwise
     * the cached status is returned while its expiry Date is still in the future.
     */
    public final void getAdStatus(AdFormat adModel, Logger2 listener) {
        boolean set = false;
        if (adModel == null) {
            Logger2.log("getAdStatus: adModel is null.");
            listener.onFailure(new ValdelixException(2));
            return;
        } else {
            Logger2.log("getAdStatus: adModel = " + AdFormat.class.getName()
                    + "/" + adModel.label());
        }
        if (SdkConfig.lastResult == null) {
            int type = adModel.id;
            sessionCache.intEntries.put(type, 0);
            sessionCache.entries.put(type, null);
        } else {
            set = true;
        }
        if (set) {
            int type = adModel.id;
            Logger2.log("##### _work=" + sessionCache);
            Logger2.log("##### getBannerExpireDateTime="
                    + (Date) sessionCache.entries.get(type, null));
            // If kind 0 stored an expiry of now plus 300 seconds, every call within those 300
            // seconds returns the cached int without a request. After that, or when no Date is
            // stored, a fresh status is fetched.
            if ((Date) sessionCache.entries.get(type, null) != null
                    && new Date(System.currentTimeMillis()).before(
                            (Date) sessionCache.entries.get(type, null))) {
                Logger2.logTagged(2, "getBannerInfo", "##### banner on cache ##### "
                        + (Date) sessionCache.entries.get(type, null));
                listener.onSuccess(sessionCache.intEntries.get(type, 0));
                return;
            }
            Logger2.logTagged(2, "getBannerInfo", " ###### banner no cache #####");
            Logger2 statusCallback = new SessionStartCallback(0, listener, this, adModel);
            // Requires this object to be an AdLoader; status is fetched after login and
            // cached by SessionStartCallback kind 0.
            execute(new ActionCallback((AdLoader) this, adModel, statusCallback, listener));
            return;
        }
        listener.onSuccess(0);
    }
}
