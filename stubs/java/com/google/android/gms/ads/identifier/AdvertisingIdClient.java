// Stand-in for Play services' advertising id client (outside code): only what the project calls.
// It needs Play services on the device and reads the id and the limit-ad-tracking flag from the
// device's secure settings ("advertising_id", "limit_ad_tracking"), making the id there on first use
// as Play services does.
package com.google.android.gms.ads.identifier;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    /**
     * No main-thread check here, unlike Play services, whose call throws IllegalStateException on
     * the main thread.
     */
    public static synchronized Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        int status = GooglePlayServicesUtilLight.b(context, GooglePlayServicesUtil.e);
        if (status == 2 || status == 3) {
            throw new GooglePlayServicesRepairableException(status);
        } else if (status != 0) {
            throw new GooglePlayServicesNotAvailableException(status);
        }
        ContentResolver resolver = context.getContentResolver();
        String id = Settings.Secure.getString(resolver, "advertising_id");
        if (id == null) {
            id = UUID.randomUUID().toString();
            Settings.Secure.putString(resolver, "advertising_id", id);
        }
        return new Info(id, Settings.Secure.getInt(resolver, "limit_ad_tracking", 0) != 0);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
