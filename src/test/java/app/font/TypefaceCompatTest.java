package app.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Looper;

import androidx.activity.result.g_2;

import family.FilesEntry;
import family.ProviderEntry;

import fetch.FontFetcher;

import java.util.concurrent.TimeUnit;

import jp.obririx.prospia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import provider.ProviderRequest;

@RunWith(RobolectricTestRunner.class)
public class TypefaceCompatTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources resources = context.getResources();

    @Test
    public void aTypefaceIsBuiltFromTheBundledFontFileAndCached() {
        g_2 callback = new g_2();
        FilesEntry family = new FilesEntry(new FilesEntry.FontFile(R.font.noto_sans_lydian, 400, false));

        Typeface typeface = TypefaceCompat.createTypeface(context, family, resources, R.font.noto_sans_lydian,
                "res/font/noto_sans_lydian.ttf", 2, Typeface.BOLD, callback);

        assertNotNull(typeface);
        assertSame(typeface, callback.typeface);
        String key = TypefaceCompat.createCacheKey(resources, R.font.noto_sans_lydian, "res/font/noto_sans_lydian.ttf", 2, 1);
        assertEquals("jp.obririx.prospia-res/font/noto_sans_lydian.ttf-2-" + R.font.noto_sans_lydian + "-1", key);
        assertSame(typeface, TypefaceCompat.typefaceCache.get(key));
    }

    @Test
    public void aFamilyWithoutReadableFilesReportsALoadError() {
        g_2 callback = new g_2();
        FilesEntry family = new FilesEntry(new FilesEntry.FontFile(R.string.app_name, 400, false));

        assertNull(TypefaceCompat.createTypeface(context, family, resources, R.string.app_name, "x", 0, 0, callback));
        assertEquals(-3, callback.failReason);
        assertNull(TypefaceCompat.typefaceCache.get(TypefaceCompat.createCacheKey(resources, R.string.app_name, "x", 0, 0)));
    }

    @Test
    public void providerRequestsForOneFontShareAFetchAndGetItsErrorCode() throws Exception {
        ProviderEntry family = new ProviderEntry(new ProviderRequest("no.such.fonts", "no.such", "name=Lydian"), 1, 500, null);
        g_2 first = new g_2();
        g_2 second = new g_2();

        assertNull(TypefaceCompat.createTypeface(context, family, resources, 1, "x", 0, 0, first));
        assertNull(TypefaceCompat.createTypeface(context, family, resources, 1, "x", 0, 0, second));
        FontFetcher.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(-1, first.failReason);
        assertEquals(-1, second.failReason);
        assertEquals(0, FontFetcher.pendingReplies.size());
    }
}
