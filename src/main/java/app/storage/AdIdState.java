/*
 * Shared volatile state for one advertising ID lookup. checkPlayService resets the flags and
 * starts an AdIdFetcher, whose thread fills info and available and then clears checking.
 */
package app.storage;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import logging.Logger2;

public abstract class AdIdState {
    public static volatile boolean available;
    public static volatile AdvertisingIdClient.Info info;
    public static volatile boolean checking;

    public static void checkPlayService(Context context) {
        try {
            // The flags are set before the thread starts, so waiters see the lookup as pending
            // until the new thread finishes.
            available = false;
            checking = true;
            new AdIdFetcher(context).start();
        } catch (Exception e) {
            Logger2.log("***** error to check Google Play Service : ");
            Logger2.logException(e);
            // If the thread cannot be started, checking is cleared so anything waiting on it
            // stops.
            available = false;
            checking = false;
        }
    }

    public static boolean isAdTrackingLimited() {
        // An unknown or failed lookup counts as not limited.
        if (!available || info == null) {
            return false;
        }
        return info.isLimitAdTrackingEnabled();
    }

    public static String getAdId() {
        if (info == null) {
            return null;
        }
        return info.getId();
    }
}
