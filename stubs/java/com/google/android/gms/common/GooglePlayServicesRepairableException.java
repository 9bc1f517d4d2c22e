// Stand-in for Play services' GooglePlayServicesRepairableException (outside code).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(int errorCode) {
        super("Google Play services needs repair: " + errorCode);
    }
}
