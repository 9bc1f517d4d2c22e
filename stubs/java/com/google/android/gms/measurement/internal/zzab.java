// Stand-in for the measurement service's configuration (outside code, renamed): only what the project calls.
package com.google.android.gms.measurement.internal;

import java.util.HashMap;
import java.util.Map;

public class zzab {
    // flags set for this app; a flag not set takes its default
    public final Map<zzeg, Boolean> flags = new HashMap<>();
    // whether screen details are left off events
    public boolean screensOff;

    /** The flag's value; there is one app here, so the package name selects nothing. */
    public boolean w(String packageName, zzeg flag) {
        Boolean value = flags.get(flag);
        return value != null ? value : flag.defaultValue;
    }

    public boolean x() {
        return screensOff;
    }
}
