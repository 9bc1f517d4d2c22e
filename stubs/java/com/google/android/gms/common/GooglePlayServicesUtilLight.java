// Stand-in for Play services' GooglePlayServicesUtilLight (outside code, renamed): availability
// computed from this device's installed Play services package. Only what the project calls.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtilLight {
    static final String PACKAGE = "com.google.android.gms";

    private GooglePlayServicesUtilLight() {
    }

    /** 0 available, 1 missing, 2 older than minVersion, 3 disabled. */
    public static int b(Context context, int minVersion) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(PACKAGE, 0);
            if (info.applicationInfo != null && !info.applicationInfo.enabled) {
                return 3;
            }
            return info.versionCode < minVersion ? 2 : 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    /** Whether Play services may be updating: status 18, or missing while the installer has it in hand. */
    public static boolean c(Context context, int status) {
        if (status == 18) {
            return true;
        }
        if (status == 1) {
            for (PackageInstaller.SessionInfo session : context.getPackageManager().getPackageInstaller().getAllSessions()) {
                if (PACKAGE.equals(session.getAppPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
