/*
 * Keeps SDK-wide static state: app id and context, environment, last result, feature flags and the
 * cached user id. getUserId reads the user id from the Valdelix preferences only when needed. The
 * id is stored encrypted under a SHA-256-hashed key, is decrypted with the same key string, and is
 * cached once found.
 */
package app.ads.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import app.storage.PrefsCrypto;
import settings.AppSettings;

public abstract class SdkConfig {

    // Public mutable state — persists across calls
    public static String sdkVersion = "";
    public static String sdkName = "";

    public static String appId;
    public static String userId = null;
    public static Context appContext;
    public static SdkEnvironment environment = SdkEnvironment.SANDBOX;
    /**
     * InitResponseHandler passes this value to its callback's onSuccess once the init flags are
     * saved.
     */
    public static String lastResult = null;

    public static final HashMap flags = new HashMap();
    public static boolean debugMode = false;
    public static boolean testMode = false;

    public static HashMap pendingParams = null;
    public static HashMap savedParams = null;

    public static String getUserId() {
        if (userId == null) {
            flags.clear();
            // Without a context nothing is cached, so the next call tries again.
            if (appContext == null) return null;
            SharedPreferences prefs = AppSettings.getPreferences(SdkType.SDK_VALDELIX);
            if (prefs != null) {
                String encrypted = prefs.getString(PrefsCrypto.sha256Hex("userid0519"), null);
                if (encrypted != null) {
                    userId = PrefsCrypto.decrypt("userid0519", encrypted);
                }
            }
        }
        return userId;
    }

    public static void setFlag(SdkType flag, boolean enabled) { flags.put(flag, enabled); }
}
