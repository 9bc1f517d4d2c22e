/*
 * Runs when a watchdog wait ends and decides whether to go on to a session or login request. Kind
 * 0 has an AdContainer as target; it starts a session for that container's SDK type on a positive
 * result and otherwise fails the fallback. Other kinds have a SessionClient as target and post a
 * login request only when tracking is allowed, a last result exists, reward has a user id, and the
 * type's entry in SdkConfig.flags is true. isFinished is the condition reported back to the
 * watchdog.
 */
package app.ads.internal;

import android.support.v4.media.ValdelixUtils;
import android.text.TextUtils;

import jp.valdelix.sdk.common.ValdelixException;

import ads.session.LoginResponseHandler;
import ads.session.SessionClient;
import androidx.activity.result.g_2;
import app.storage.AdIdState;
import logging.Logger2;

/**
 * this class is callback for check the availability of mSdk.
 */
public final class SdkAvailabilityCallback extends Logger2 {
    public final int kind;
    public final Object target;
    public final Logger2 listener;
    public final Logger2 fallback;

    public SdkAvailabilityCallback(Object target, Logger2 listener,
            Logger2 fallback, int kind) {
        this.kind = kind;
        this.target = target;
        this.listener = listener;
        this.fallback = fallback;
    }

    @Override
    public final void onWaitFinished(boolean result) {
        switch (kind) {
            case 0:
                if (result) {
                    SdkType sdkType = ((AdContainer) target).sdkType;
                    new SessionClient(sdkType).startSession(listener);
                } else {
                    if (fallback != null) {
                        fallback.onFailure(new ValdelixException(11));
                    }
                }
                break;
            default:
                // With ad tracking limited or no last result, fallback gets true and no login
                // request is sent; fallback is not null-checked here, so these kinds require one.
                if (AdIdState.isAdTrackingLimited() || TextUtils.isEmpty(SdkConfig.lastResult)) {
                    fallback.onSuccess(true);
                    break;
                }
                SessionClient sessionClient = (SessionClient) target;
                SdkType type = sessionClient.adType;
                g_2 client = g_2.forSdk(type);
                if (SdkConfig.lastResult == null) {
                    if (listener != null) {
                        listener.onFailure(new ValdelixException(11));
                    }
                } else if (type == SdkType.SDK_REWARD && TextUtils.isEmpty(SdkConfig.getUserId())) {
                    if (listener != null) {
                        listener.onFailure(new ValdelixException("userid required for reward login"));
                    }
                } else {
                    Boolean flag = (Boolean) SdkConfig.flags.get(type);
                    // A missing flag counts as false. For example, if flags has no entry for
                    // SDK_RECOMMEND, the listener receives false and no request is made.
                    if (flag == null ? true : !flag.booleanValue()) {
                        if (listener != null) {
                            listener.onSuccess(false);
                        }
                    } else {
                        String url = null;
                        // Only the reward and recommend types map to a login URL; any other type
                        // fails with SDK type mismatch.
                        if (type == SdkType.SDK_REWARD) {
                            url = ValdelixUtils.buildUrl(2);
                        } else if (type == SdkType.SDK_RECOMMEND) {
                            url = ValdelixUtils.buildUrl(13);
                        }
                        if (url == null) {
                            if (listener != null) {
                                listener.onFailure(new ValdelixException("SDK type mismatch"));
                            }
                        } else {
                            // The request is posted with no parameters, and LoginResponseHandler
                            // kind 0 receives the reply together with the session client and
                            // listener.
                            client.post(url, null, new LoginResponseHandler(sessionClient, listener, 0));
                        }
                    }
                }
                break;
        }
    }

    @Override
    public final boolean isFinished() {
        // Kind 0 reports finished while SdkConfig.debugMode is true; other kinds report finished
        // while SessionClient.started is false.
        switch (kind) {
            case 0: return SdkConfig.debugMode;
            default: return !SessionClient.started;
        }
    }
}
