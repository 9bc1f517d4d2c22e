/*
 * Reports whether the device runs Tiramisu (API 33) or newer, and also counts API 32 builds with a
 * pre-release codename that sorts at or after Tiramisu. When the class loads on API 30 and later,
 * it also queries Api30Extensions for four SDK extension constants.
 */
package app.compat;

import android.os.Build;
import android.os.ext.SdkExtensions;

import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

public abstract class BuildCompat {
    public static final boolean isAtLeastTiramisu() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // On API 32 a non-"REL" codename decides the result. For example, "TIRAMISU" compares
            // equal and gives true, "UPSIDEDOWNCAKE" sorts after it and gives true, and "SV2"
            // sorts before it and gives false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                String str = Build.VERSION.CODENAME;
                Intrinsics.checkNotNullExpressionValue(str, "CODENAME");
                if (!Intrinsics.areEqual("REL", str)) {
                    // Both strings are uppercased with Locale.ROOT, so the ordering doesn't change
                    // with the device locale's case rules.
                    String upperCase = str.toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(upperCase, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                    String upperCase2 = "Tiramisu".toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(upperCase2, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                    return upperCase.compareTo(upperCase2) >= 0;
                }
            }
            return false;
        }
        return true;
    }

    static {
        int sdkInt = Build.VERSION.SDK_INT;
        Api30Extensions extensions = Api30Extensions.INSTANCE;
        if (sdkInt >= Build.VERSION_CODES.R) {
            extensions.getExtensionVersion(Build.VERSION_CODES.R);
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            extensions.getExtensionVersion(Build.VERSION_CODES.S);
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            extensions.getExtensionVersion(Build.VERSION_CODES.TIRAMISU);
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            extensions.getExtensionVersion(SdkExtensions.AD_SERVICES);
        }
    }
}
