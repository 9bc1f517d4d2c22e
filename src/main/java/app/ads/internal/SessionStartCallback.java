/*
 * A callback whose kind picks one of four steps in the session and ad flow; listener receives the
 * outcome, while target and extra hold kind-specific objects. Kind 0 parses an ad status reply
 * into the AdContainer's sessionCache with an expiry. Kind 1 records a session check in SdkConfig
 * and, when no session exists, queues a login task through MutexWatchdog. Kind 2 posts a settings
 * request after a successful login, and kind 3 serves an app list from ApiCache or requests it;
 * the two extra constructors fix kinds 2 and 3.
 */
package app.ads.internal;

import android.support.v4.media.ValdelixUtils;
import android.text.TextUtils;

import java.util.Date;
import java.util.HashMap;

import jp.valdelix.sdk.common.ValdelixException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ad.AdSession;
import ad.ApiCallback;
import ads.session.JsonCallback;
import ads.session.LoginResponseHandler;
import ads.session.SessionClient;
import androidx.activity.result.g_2;
import app.recommend.RecommendCallback;
import app.recommend.AdLoader;
import app.storage.AdIdState;
import logging.Logger2;
import app.valdelix.ValdelixAction;
import worker.SessionCheckCallback;

public final class SessionStartCallback extends Logger2 {
    public final int kind;
    public final Logger2 listener;
    public final Object target;
    public final Object extra;

    public SessionStartCallback(
            int kind, Logger2 listener, Object target, Object extra) {
        this.kind = kind;
        this.listener = listener;
        this.target = target;
        this.extra = extra;
    }

    public SessionStartCallback(AdLoader core,
            SettingsResponseHandler callback, RecommendCallback action) {
        // For kind 2, extra is the JsonCallback that receives the settings reply, and listener is
        // the recommend callback told about a login failure.
        this.kind = 2;
        this.target = core;
        this.extra = callback;
        this.listener = action;
    }

    public SessionStartCallback(AdSession session, SessionCheckCallback onGetAdListener) {
        this.kind = 3;
        this.target = session;
        this.listener = onGetAdListener;
        StringBuilder builder = new StringBuilder();
        int type = AdSession.DEFAULT_INDEX;
        // extra holds the String returned by appendAndGet; kind 3 uses it as the ApiCache key and
        // in its log lines.
        this.extra = ValdelixUtils.appendAndGet(builder, session.sdkType.networkName, "_R9");
    }

    @Override
    public final void onFailure(Throwable error) {
        switch (kind) {
            case 0:
                Logger2.logError(error);
                if (listener != null) {
                    listener.onFailure(error);
                }
                break;
            case 1:
                Logger2.log("########## session check failed. ##########");
                if (listener != null) {
                    listener.onFailure(error);
                }
                break;
            case 2:
                if (listener != null) {
                    listener.onFailure(error);
                }
                break;
            default:
                Logger2.logError(error);
                Logger2.log("<<< get Appli list ("
                        + (String) extra + ") : failed");
                if (listener != null) {
                    listener.onFailure(error);
                }
                break;
        }
    }

    @Override
    public final void onSuccess(Object data) {
        switch (kind) {
            case 0: {
                // Parse ad status from webApi.
                boolean flg = data instanceof JSONObject;
                // Data that is not a JSONObject fails the listener with exception code 8, and
                // nothing is cached.
                if (!flg) {
                    if (listener != null) {
                        listener.onFailure(new ValdelixException(8));
                    }
                    break;
                }
                if (flg) {
                    try {
                        JSONObject j = ((JSONObject) data).getJSONObject("info");
                        // expire and status arrive as strings and are parsed as ints, and a
                        // non-numeric value throws NumberFormatException, which the general
                        // handler catches. For example, expire "300" sets the expiry to now plus
                        // 300000 ms, which getAdStatus compares against the current time.
                        int checkInterval = Integer.parseInt(j.getString("expire"));
                        AdFormat asi = (AdFormat) extra;
                        int type = asi.id;
                        PreferenceStore st = ((AdContainer) target).sessionCache;
                        st.entries.put(type,
                                new Date(System.currentTimeMillis() + Integer.valueOf(checkInterval) * 1000));
                        PreferenceStore st1 = ((AdContainer) target).sessionCache;
                        st1.intEntries.put(type, Integer.parseInt(j.getString("status")));
                        // The status is read back from the cache, so the listener gets the same
                        // value that getAdStatus serves until the expiry.
                        listener.onSuccess(((AdContainer) target).sessionCache.intEntries.get(type, 0));
                    } catch (JSONException e) {
                        Logger2.logError(e);
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    } catch (Exception e) {
                        Logger2.logError(e);
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                }
                break;
            }
            case 1: {
                // Only a Boolean true counts as an existing session; SdkConfig.setFlag records the
                // outcome for the client's ad type either way.
                boolean started = data instanceof Boolean && (boolean) ((Boolean) data);
                if (started) {
                    Logger2.log("########## session already started. ##########");
                    SessionClient session = (SessionClient) target;
                    SdkConfig.setFlag(session.adType, true);
                    if (listener != null) {
                        listener.onSuccess(data);
                    }
                } else {
                    Logger2.log("########## no session found. create new session ##########");
                    SessionClient session = (SessionClient) target;
                    SdkConfig.setFlag(session.adType, false);
                    // extra must be a Logger2 here. It receives the login result through
                    // LoginResponseHandler kind 1, or an exception with code 11 when
                    // SdkConfig.lastResult is null; in that case the login task is built but never
                    // started.
                    Logger2 logger2 = (Logger2) extra;
                    ValdelixAction loginTask = new ValdelixAction(session, session.adType, logger2,
                            new LoginResponseHandler(session, logger2, 1), 2);
                    if (SdkConfig.lastResult == null) {
                        logger2.onFailure(new ValdelixException(11));
                    } else {
                        MutexWatchdog.startWatchdog(SessionClient.lock, loginTask);
                    }
                }
                break;
            }
            case 2:
                // Any value other than Boolean true ends in a Login failed error on the listener.
                if (data instanceof Boolean && (boolean) ((Boolean) data)) {
                    AdLoader core = (AdLoader) target;
                    int i = AdLoader.DEFAULT_INDEX;
                    g_2 client = core.getClient();
                    HashMap params = new HashMap();
                    String url;
                    // The endpoint choice follows loadAppList: when tracking is allowed and a last
                    // result exists, one URL is used. Otherwise the other URL is used and gets
                    // SdkConfig.appId as country_code, the value AppListCallback kind 1 stores.
                    // Saved parameters are merged afterwards and override any same-named keys.
                    if (!AdIdState.isAdTrackingLimited()
                            && !TextUtils.isEmpty(SdkConfig.lastResult)) {
                        url = ValdelixUtils.buildUrl(32);
                    } else {
                        url = ValdelixUtils.buildUrl(33);
                        params.put("country_code", SdkConfig.appId);
                    }
                    params.putAll(SdkConfig.savedParams);
                    client.post(url, params, (JsonCallback) extra);
                } else {
                    if (listener != null) {
                        listener.onFailure(new ValdelixException("Login failed"));
                    }
                }
                break;
            default: {
                String cacheKey = (String) extra;
                // A hit in ApiCache under this key returns the array to the listener and sends no
                // request.
                JSONArray array = (JSONArray) ApiCache.get(cacheKey);
                if (array != null) {
                    Logger2.log("=== get Appli list (" + cacheKey + ") : cached");
                    if (listener != null) {
                        listener.onSuccess(array);
                    }
                    break;
                }
                String str = ValdelixUtils.buildUrl(7);
                Logger2.log(">>> get Appli list (" + cacheKey + ")");
                AdSession as = (AdSession) target;
                int i = AdSession.DEFAULT_INDEX;
                g_2 client = as.getClient();
                HashMap params = new HashMap();
                params.putAll(SdkConfig.savedParams);
                // This object is handed to ApiCallback with 3, which matches this kind's value.
                client.post(str, params, new ApiCallback(this, 3));
                break;
            }
        }
    }
}
