// Stand-in for the measurement service's flag definitions (outside code, renamed): only what the project calls.
package com.google.android.gms.measurement.internal;

public final class zzeg {
    public static final zzeg e0 = new zzeg(false);

    public final boolean defaultValue;

    private zzeg(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }
}
