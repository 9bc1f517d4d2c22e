/*
 * Advances a ValdelixInitializer through its steps: a kind-0 success moves to step 2 only when the
 * InitializedFlg setting allows it, kinds 1 and 2 move to steps 3 and 4, and any other kind
 * finishes initialization. Every failure, and the refusal in kind 0, reports a prefixed
 * ValdelixException to the owner's callback and clears ValdelixInitializer.initializing, which
 * ends the chain.
 */
package app.valdelix;

import logging.Logger2;

import jp.valdelix.sdk.common.ValdelixException;

import app.ads.internal.SdkConfig;
import app.ads.internal.SdkType;

import app.storage.AdIdState;
import app.storage.PrefsCrypto;
import app.storage.UdidInitializer;

import settings.AppSettings;

public final class InitCallback extends Logger2 {
    public final int kind;
    public final ValdelixInitializer owner;

    public InitCallback(ValdelixInitializer owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onSuccess(Object data) {
        switch (this.kind) {
            case 0: {
                boolean available = true;
                String ai = AppSettings.getValue(SdkType.SDK_VALDELIX, PrefsCrypto.sha256Hex("InitializedFlg"));
                // A missing setting counts as available; only a stored value other than "1" stops
                // initialization.
                if (ai != null && !ai.equals("1")) {
                    available = false;
                }
                if (available) {
                    owner.startStep(2);
                } else {
                    Logger2 callback = owner.callback;
                    // owner.callback may be null; every report to it is guarded.
                    if (callback != null) {
                        callback.onError(new ValdelixException("Valdelix Not available. "));
                    }
                    // Clearing initializing lets a waiting kind-0 ValdelixAction pass its
                    // isFinished check and start a new initialization.
                    ValdelixInitializer.initializing = Boolean.FALSE;
                    Logger2.log("########## Valdelix Not available (ValdelixCore). ##########");
                }
                break;
            }
            case 1: {
                // analysis
                owner.startStep(3);
                break;
            }
            case 2: {
                // recommend
                owner.startStep(4);
                break;
            }
            default: {
                // reward
                SdkConfig.debugMode = true;
                Logger2 callback = owner.callback;
                if (callback != null) {
                    // The caller receives SdkConfig.lastResult as the success value.
                    callback.onSuccess(SdkConfig.lastResult);
                }
                ValdelixInitializer.initializing = Boolean.FALSE;
                Logger2.log("########## initialize finished. ##########");
                // Background data sending runs only when AppSettings.isReady(null) is true,
                // after the caller has been told.
                if (AppSettings.isReady(null)) {
                    // AdIdState.checkPlayService runs with the app context before the background
                    // data sending starts through UdidInitializer.
                    AdIdState.checkPlayService(SdkConfig.appContext);
                    final DataSendCallback callback2 = new DataSendCallback(0);
                    UdidInitializer.initialize(callback2);
                }
                break;
            }
        }
    }

    @Override
    public final void onError(Throwable error) {
        // Each kind adds its own message prefix; for example kind 1 turns a failure message "x"
        // into "Analysis: x".
        switch (this.kind) {
            case 0: {
                Logger2 callback = owner.callback;
                if (callback != null) {
                    callback.onError(new ValdelixException("Valdelix: " + error.getMessage()));
                }
                ValdelixInitializer.initializing = Boolean.FALSE;
                Logger2.log("########## initialize failed (ValdelixCore). ##########");
                break;
            }
            case 1: {
                Logger2 callback = owner.callback;
                if (callback != null) {
                    callback.onError(new ValdelixException("Analysis: " + error.getMessage()));
                }
                ValdelixInitializer.initializing = Boolean.FALSE;
                Logger2.log("########## initialize failed (Analysis). ##########");
                break;
            }
            case 2: {
                Logger2 callback = owner.callback;
                if (callback != null) {
                    callback.onError(new ValdelixException("Recommend: " + error.getMessage()));
                }
                ValdelixInitializer.initializing = Boolean.FALSE;
                Logger2.log("########## initialize failed (Recommend). ##########");
                break;
            }
            default: {
                Logger2 callback = owner.callback;
                if (callback != null) {
                    callback.onError(new ValdelixException("Reward: " + error.getMessage()));
                }
                ValdelixInitializer.initializing = Boolean.FALSE;
                Logger2.log("########## initialize failed (Reward). ##########");
                break;
            }
        }
    }

}
