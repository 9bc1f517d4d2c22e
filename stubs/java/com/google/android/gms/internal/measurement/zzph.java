// Stand-in for Play services' measurement flag holder (outside code, renamed): only what the project calls.
package com.google.android.gms.internal.measurement;

public final class zzph {
    public static final zzph j = new zzph();

    // the flag's value, off unless set
    public volatile boolean value;
    // hands out the current flags
    public final Source i = () -> (zzpi) () -> value;

    public interface Source {
        Object zza();
    }
}
