/*
 * Waits for a global condition through isFinished and then acts in onWaitFinished according to the
 * allowed flag it is given. Its three Object fields carry different types per kind: kind 0 starts
 * a ValdelixInitializer, kind 1 starts a session for an SdkType, kind 2 posts a login request, and
 * kind 3 or any other kind loads a native ad. The flags it waits on are
 * ValdelixInitializer.initializing and SdkConfig.debugMode, set by the init chain,
 * SessionClient.started, set by logins, and RecommendAdManager.isAdRequestParsed.
 */
package app.valdelix;

import android.content.Context;
import android.support.v4.media.ValdelixUtils;

import logging.Logger2;

import java.util.HashMap;

import jp.valdelix.sdk.common.ValdelixException;

import app.ads.internal.SdkEnvironment;
import app.ads.internal.Position;
import app.ads.internal.SdkConfig;
import app.ads.internal.SdkType;
import app.ads.internal.SessionCallback;

import app.ad.RecommendAdManager;

import ads.session.JsonCallback;
import ads.session.SessionClient;

import app.recommend.AdLoader;
import app.recommend.InterstitialCallback;

import async.CallbackThread;

public final class ValdelixAction extends Logger2 {
    public final Object first;
    public final Logger2 callback;
    public final Object second;
    public final Object third;
    public final int kind;

    /**
     * Used for kinds 1 and 2, where first is the SdkType; for kind 1 second is the Logger2 told of
     * a refusal, and for kind 2 second is the JsonCallback for the response and third the
     * SessionClient.
     */
    public ValdelixAction(Object third, SdkType sdkType, Logger2 callback, Object second, int kind) {
        this.kind = kind;
        this.third = third;
        this.first = sdkType;
        this.callback = callback;
        this.second = second;
    }

    /**
     * Native-ad action: kind 3 with the tag in second and the ad placed at Position.TOP.
     */
    public ValdelixAction(AdLoader loader, String tag, InterstitialCallback cb) {
        Position position = Position.TOP;
        this.kind = 3;
        this.third = loader;
        this.second = tag;
        this.callback = cb;
        this.first = position;
    }

    /**
     * Initialization action: kind 0 with the appli id fixed at "109".
     */
    public ValdelixAction(Context context, SdkEnvironment env, SessionCallback cb) {
        this.kind = 0;
        this.first = context;
        this.second = "109";
        this.third = env;
        this.callback = cb;
    }

    @Override
    public final boolean isFinished() {
        // Kind 0 is allowed only while no initialization runs. Kind 1 is allowed only after
        // initialization has finished and set debugMode. Kind 2 is allowed only until a login has
        // started. A native ad waits until the ad data is parsed.
        switch (this.kind) {
            case 2:
                return !SessionClient.started;
            case 3:
                return RecommendAdManager.isAdRequestParsed;
            case 0:
                return !ValdelixInitializer.initializing;
            case 1:
                return SdkConfig.debugMode;
            // Any kind other than 0 to 3 waits like kind 3.
            default:
                return RecommendAdManager.isAdRequestParsed;
        }
    }

    @Override
    public final void onWaitFinished(boolean allowed) {
        // default is listed before case 0, but kind 0 still reaches case 0. Each branch ends in
        // break or return, so nothing falls through.
        switch (this.kind) {
            case 1: {
                if (allowed) {
                    new SessionClient((SdkType) this.first).startSession(this.callback);
                } else {
                    Logger2 callback = (Logger2) this.second;
                    if (callback != null) {
                        // A refused kind-1 action reports error 11 to the Logger2 in second, not
                        // to callback.
                        callback.onError(new ValdelixException(11));
                    }
                }
                break;
            }
            case 2: {
                if (!allowed) {
                    // Another login is still running; this one is refused as error 1.
                    if (this.callback != null) {
                        this.callback.onError(new ValdelixException(1));
                    }
                    break;
                }
                SessionClient session = (SessionClient) this.third;
                Logger2.log(">>>>> start login (" + session.adType.networkName + ")");
                // Set before posting so other kind-2 actions keep waiting; in this method it is
                // cleared only when the SDK type is unsupported.
                SessionClient.started = true;

                SdkType sdkType = (SdkType) this.first;
                SdkType adType = session.adType;
                String url;
                // Only reward and recommend types have a login URL, built from 1 and 11; any other
                // type fails through a CallbackThread and clears started.
                if (sdkType == SdkType.SDK_REWARD) {
                    url = ValdelixUtils.buildUrl(1);
                } else if (sdkType == SdkType.SDK_RECOMMEND) {
                    url = ValdelixUtils.buildUrl(11);
                } else {
                    Logger2.log("<<<<< login failed (" + adType.networkName + ")");
                    if (callback != null) {
                        new CallbackThread(callback).start();
                    }
                    SessionClient.started = false;
                    return;
                }
                HashMap params = SessionClient.buildParams(adType, SdkConfig.lastResult, SdkConfig.getUserId(), null);
                androidx.activity.result.g_2.forSdk(sdkType).post(url, params, (JsonCallback) this.second);
                break;
            }
            default: {
                if (allowed) {
                    try {
                        // Load failures are only logged, not reported to callback.
                        RecommendAdManager.loadNativeAd((String) this.second, this.callback, (Position) this.first);
                    } catch (Exception e) {
                        Logger2.logError(e);
                    }
                } else {
                    this.callback.onError(new ValdelixException(11));
                }
                break;
            }
            case 0: {
                if (allowed) {
                    Context context = (Context) this.first;
                    // A fresh initializer receives the context, appli id, environment and callback
                    // before step 1 starts the chain.
                    ValdelixInitializer valdelixInitializer = new ValdelixInitializer();
                    valdelixInitializer.context = context;
                    valdelixInitializer.appliId = (String) this.second;
                    valdelixInitializer.environment = (SdkEnvironment) this.third;
                    valdelixInitializer.callback = this.callback;
                    valdelixInitializer.startStep(1);
                } else {
                    if (this.callback != null) {
                        this.callback.onError(new ValdelixException(1));
                    }
                    // A refusal here is logged as a timeout and reported as error 1.
                    Logger2.log("########## initialize failed (timeout). ##########");
                }
                break;
            }
        }
    }
}
