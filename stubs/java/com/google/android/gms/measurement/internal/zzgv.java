// Stand-in for the measurement service's binder (outside code, renamed): only what the project calls.
package com.google.android.gms.measurement.internal;

public class zzgv {
    public final zzlh b;

    public zzgv(zzlh service) {
        this.b = service;
    }
}
