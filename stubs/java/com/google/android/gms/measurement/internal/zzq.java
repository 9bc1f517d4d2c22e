// Stand-in for the measurement service's app info (outside code, renamed): only what the project calls.
package com.google.android.gms.measurement.internal;

public final class zzq {
    // package name
    public final String i;
    // consent setting, as zzhb reads it
    public final String D;

    public zzq(String i, String D) {
        this.i = i;
        this.D = D;
    }
}
