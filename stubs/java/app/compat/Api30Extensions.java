// Stand-in for androidx.core's BuildCompat SDK-extension helper (outside code, renamed): only what
// the project calls.
package app.compat;

import android.os.ext.SdkExtensions;

public final class Api30Extensions {
    public static final Api30Extensions INSTANCE = new Api30Extensions();

    /** The device's version of an SDK extension (API 30 and above). */
    public final int getExtensionVersion(int extension) {
        return SdkExtensions.getExtensionVersion(extension);
    }
}
