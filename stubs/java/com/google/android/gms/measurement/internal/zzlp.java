// Stand-in for the measurement service's event helpers (outside code, renamed): only what the project calls.
package com.google.android.gms.measurement.internal;

import android.os.Bundle;

import java.util.List;

public class zzlp {
    /** Puts the screen's name and class into the bundle, replacing ones there only when overwrite. */
    public static void A(zzir screen, Bundle bundle, boolean overwrite) {
        if (screen == null) {
            return;
        }
        if (overwrite || !bundle.containsKey("screen_name")) {
            bundle.putString("screen_name", screen.screenName);
        }
        if (overwrite || !bundle.containsKey("screen_class")) {
            bundle.putString("screen_class", screen.screenClass);
        }
    }

    /** Copies an event's parameters; this stand-in checks no names, so only params is used. */
    public Bundle u0(String name, Bundle params, List<String> keys, boolean flag) {
        return new Bundle(params);
    }
}
