// Stand-in for Play services' GooglePlayServicesUtil (outside code, renamed): only what the project calls.
package com.google.android.gms.common;

public final class GooglePlayServicesUtil {
    /** The Play services version this client needs. */
    public static final int e = 12451000;

    private GooglePlayServicesUtil() {
    }
}
