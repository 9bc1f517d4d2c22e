/*
 * Robolectric tests of two compatibility helpers: the Tiramisu-or-later SDK check, and reading the
 * locale list from a Configuration.
 */
package app.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.os.LocaleList;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompatTest {
    @Test
    public void sdk35CountsAsTiramisuOrLater() {
        // The result depends on the SDK level Robolectric runs at; a level below Tiramisu makes
        // this fail.
        assertTrue(BuildCompat.isAtLeastTiramisu());
    }

    @Test
    public void localesAreReadFromTheConfiguration() {
        Configuration configuration = new Configuration();
        configuration.setLocales(new LocaleList(Locale.JAPAN, Locale.US));

        // The tags keep the configured order, Japanese first.
        assertEquals("ja-JP,en-US", LocaleCompat.getLocaleList(configuration).toLanguageTags());
    }
}
