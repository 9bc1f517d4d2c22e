// Stand-in for Play services' measurement flags (outside code, renamed): only what the project calls.
package com.google.android.gms.internal.measurement;

public interface zzpi {
    boolean zza();
}
