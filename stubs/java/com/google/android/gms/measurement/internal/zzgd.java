// Stand-in for the measurement service's component holder (outside code, renamed): only what the project calls.
package com.google.android.gms.measurement.internal;

public class zzgd {
    // the scheduler
    public zzga j;

    /** Fails when a component was never created. */
    public static void k(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }
}
