// Stand-in for the measurement service's screen record (outside code, renamed): only what the project calls.
package com.google.android.gms.measurement.internal;

public final class zzir {
    public final long time;
    public final String screenClass;
    public final String screenName;

    public zzir(long time, String screenClass, String screenName) {
        this.time = time;
        this.screenClass = screenClass;
        this.screenName = screenName;
    }
}
