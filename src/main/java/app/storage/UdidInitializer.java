/*
 * Starts the advertising ID check for a listener, or reports error 11 when SdkConfig.appContext is
 * missing.
 */
package app.storage;

import android.provider.BaseColumns;

import logging.Logger2;
import app.ads.internal.MutexWatchdog;
import app.ads.internal.SdkConfig;

import jp.valdelix.sdk.common.ValdelixException;

public abstract class UdidInitializer implements BaseColumns {
    /**
     * The listener must be non-null here, because the missing-context error calls it directly.
     */
    public static void initialize(final Logger2 listener) {
        if (SdkConfig.appContext == null) {
            listener.onError(new ValdelixException(11));
        } else {
            MutexWatchdog.startWatchdog(null, new AdIdCheckCallback(listener));
        }
    }
}
