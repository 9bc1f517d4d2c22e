/*
 * Gives access to a Configuration's locales: getLocaleList returns configuration.getLocales()
 * directly, an API 24 call with no fallback.
 */
package app.compat;

import android.content.res.Configuration;
import android.os.LocaleList;

public abstract class LocaleCompat {
    public static void setLocales(Configuration configuration, LocaleListHolder locales) {
        throw null;
    }

    public static LocaleList getLocaleList(Configuration configuration) {
        return configuration.getLocales();
    }
}
