// Stand-in for androidx.tracing's Trace (outside code; androidx.tracing is not served here): only
// what the project calls.
package androidx.tracing;

import android.os.Build;

public final class Trace {
    /** Whether system tracing is on, so trace sections are worth writing (API 29 and above). */
    public static boolean isEnabled() {
        return Build.VERSION.SDK_INT >= 29 && android.os.Trace.isEnabled();
    }
}
