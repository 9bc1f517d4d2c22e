/*
 * Acts as the Logger2 callback for one step of an InstallationStore's init chain and advances the
 * chain by calling runStep on the owner. Mode 0 moves on to step 2, while mode 1 and every other
 * mode move on to step 4; modes 0 and 1 need a String result to do so.
 */
package app.ads.internal;

import android.content.Context;

import jp.valdelix.sdk.common.ValdelixException;

import logging.Logger2;
import app.install.InstallationStore;

/**
 * Routes one completion of an init step back into its InstallationStore (init-step side); mode
 * selects which step this instance finishes. Failures go to the holder's callback unchanged in every mode.
 */
public final class InitStepCallback extends Logger2 {

    public final int mode;
    public final InstallationStore owner;

    public InitStepCallback(InstallationStore owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onFailure(Throwable error) {
        InstallationStore stepNode = this.owner;
        switch (mode) {
            case 0 -> {
                // config is cast to Logger2 on every failure, so it must hold a Logger2 or null,
                // or the cast throws ClassCastException.
                Logger2 logger = (Logger2) stepNode.config;
                if (logger != null) {
                    logger.onFailure(error);
                }
            }
            case 1 -> {
                Logger2 logger = (Logger2) stepNode.config;
                if (logger != null) {
                    logger.onFailure(error);
                }
            }
            default -> {
                Logger2 logger = (Logger2) stepNode.config;
                if (logger != null) {
                    logger.onFailure(error);
                }
            }
        }
    }

    @Override
    public final void onSuccess(Object result) {
        InstallationStore stepNode = this.owner;
        switch (mode) {
            // Mode 0 requires a String result before advancing two steps; anything else ends the
            // chain with ValdelixException(7) instead of advancing.
            case 0 -> {
                Logger2.log("########## valdelix env setting start. ##########");
                if (result instanceof String) {
                    // Step 2 is requested directly; the String value itself is not passed on to
                    // it.
                    stepNode.runStep(2);
                } else {
                    Logger2 logger = (Logger2) stepNode.config;
                    if (logger != null) {
                        logger.onFailure(new ValdelixException(7));
                    }
                }
            }
            // Mode 1 applies the same String check as mode 0 but jumps to step 4, so a non-String
            // result ends the chain with ValdelixException(7).
            case 1 -> {
                Logger2.log("########## valdelix initialize finished. ##########");
                Context appContext = SdkConfig.appContext;
                if (result instanceof String) {
                    stepNode.runStep(4);
                } else {
                    Logger2 logger = (Logger2) stepNode.config;
                    if (logger != null) {
                        logger.onFailure(new ValdelixException(7));
                    }
                }
            }
            // Any other mode advances to step 4 whatever the result is, null included.
            default -> {
                stepNode.runStep(4);
            }
        }
    }
}
