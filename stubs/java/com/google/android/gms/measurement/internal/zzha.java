// Stand-in for the measurement service's consent types (outside code, renamed): only what the project calls.
package com.google.android.gms.measurement.internal;

public enum zzha {
    AD_STORAGE,
    ANALYTICS_STORAGE
}
