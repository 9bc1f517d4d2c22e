// Stand-in for androidx.tracing's Trace (outside code, renamed): only what the project calls.
package android.support.v4.media;

import android.os.Build;

public final class a_2 {
    /** Whether system tracing is on, so trace sections are worth writing (API 29 and above). */
    public static boolean g() {
        return Build.VERSION.SDK_INT >= 29 && android.os.Trace.isEnabled();
    }
}
