/*
 * Background thread that asks Google Play services for the advertising ID info and publishes the
 * outcome through AdIdState's volatile fields. It sets info and available first and clears
 * checking last, so code that sees checking false also sees the result. The lookup blocks, so it
 * runs off the caller's thread.
 */
package app.storage;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import logging.Logger2;

import java.io.IOException;

public final class AdIdFetcher extends Thread {

    public final Context context;

    public AdIdFetcher(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            AdIdState.info = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
            AdIdState.available = true;
        } catch (IllegalStateException | GooglePlayServicesRepairableException | IOException | GooglePlayServicesNotAvailableException e) {
            Logger2.logException(e);
            // On failure, info keeps whatever it held before, so readers must test available
            // first.
            AdIdState.available = false;
        }
        AdIdState.checking = false;
        Logger2.log("***** check AdvertisingIdClient : " + AdIdState.info);
    }
}
