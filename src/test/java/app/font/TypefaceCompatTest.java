/*
 * Robolectric tests of TypefaceCompat.createTypeface for two kinds of font family: one that lists
 * bundled font files and one that queries a font provider. Outcomes reach a g_2 callback, which
 * holds either the typeface or a fail reason. Built typefaces land in TypefaceCompat.typefaceCache
 * or FontFetcher.cache. A nested ContentProvider serves the bundled font for provider requests.
 * The provider tests idle the main looper, and the last test also drains FontFetcher's executor,
 * so deferred replies are delivered before the checks.
 */
package app.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Looper;

import androidx.activity.result.g_2;

import family.FilesEntry;
import family.ProviderEntry;

import fetch.FontFetcher;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import jp.obririx.prospia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        // One regular file, weight 400 and not italic, backed by the bundled Lydian font.
        FilesEntry family = new FilesEntry(new FilesEntry.FontFile(R.font.noto_sans_lydian, 400, false));

        Typeface typeface = TypefaceCompat.createTypeface(context, family, resources, R.font.noto_sans_lydian,
                "res/font/noto_sans_lydian.ttf", 2, Typeface.BOLD, callback);

        assertNotNull(typeface);
        assertSame(typeface, callback.typeface);
        // The key joins, with hyphens, the package name, the path, the value 2, the resource id
        // and the style, which is 1 for Typeface.BOLD.
        String key = TypefaceCompat.createCacheKey(resources, R.font.noto_sans_lydian, "res/font/noto_sans_lydian.ttf", 2, 1);
        assertEquals("jp.obririx.prospia-res/font/noto_sans_lydian.ttf-2-" + R.font.noto_sans_lydian + "-1", key);
        assertSame(typeface, TypefaceCompat.typefaceCache.get(key));
    }

    @Test
    public void aFamilyWithoutReadableFilesReportsALoadError() {
        g_2 callback = new g_2();
        // A string resource can't be read as a font, so no file of this family loads.
        FilesEntry family = new FilesEntry(new FilesEntry.FontFile(R.string.app_name, 400, false));

        assertNull(TypefaceCompat.createTypeface(context, family, resources, R.string.app_name, "x", 0, 0, callback));
        // The load failure comes back as reason -3, and nothing is cached under the key the
        // request would have used.
        assertEquals(-3, callback.failReason);
        assertNull(TypefaceCompat.typefaceCache.get(TypefaceCompat.createCacheKey(resources, R.string.app_name, "x", 0, 0)));
    }

    /** A font provider with a regular and a bold file of the bundled font. */
    public static class FontProvider extends ContentProvider {
        /**
         * Static, so it keeps the last opened URI across provider instances and tests; the test
         * reads it to see which row was chosen.
         */
        static Uri opened;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Two candidate files: regular weight 400 as file 10 and bold weight 700 as file 11,
            // both with result code 0.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "file_id", "font_weight", "font_italic", "result_code"});
            cursor.addRow(new Object[]{1, 10, 400, 0, 0});
            cursor.addRow(new Object[]{2, 11, 700, 0, 0});
            return cursor;
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            opened = uri;
            // The raw font resource is copied to a temporary file because
            // ParcelFileDescriptor.open needs a real file; the copy is deleted when the JVM exits.
            try (InputStream in = getContext().getResources().openRawResource(R.font.noto_sans_lydian)) {
                File file = File.createTempFile("font", ".ttf");
                file.deleteOnExit();
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                // openFile declares no checked exceptions here, so I/O failures are rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aProviderRequestGetsTheBestMatchingFont() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "test.fonts";
        info.packageName = context.getPackageName();
        info.name = FontProvider.class.getName();
        // The provider is registered with the shadow package manager so the authority resolves,
        // then created with the same info.
        shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
        Robolectric.buildContentProvider(FontProvider.class).create(info);
        ProviderEntry family = new ProviderEntry(new ProviderRequest("test.fonts", info.packageName, "name=Lydian"), 0, -1, null);
        g_2 callback = new g_2();

        Typeface typeface = TypefaceCompat.createTypeface(context, family, resources, R.font.noto_sans_lydian, "p", 0, Typeface.BOLD, callback);
        // Part of the provider path may reply by posting to the main looper, so it is idled before
        // the callback is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(typeface);
        // A BOLD request picks the 700-weight row, so file id 11 is the one opened.
        assertEquals("content://test.fonts/file/11", FontProvider.opened.toString());
        assertSame(typeface, callback.typeface);
        // Provider typefaces are cached under the request id, a hyphen and the style, which is 1
        // for BOLD.
        assertSame(typeface, FontFetcher.cache.get(family.request.id + "-1"));
    }

    @Test
    public void providerRequestsForOneFontShareAFetchAndGetItsErrorCode() throws Exception {
        // Neither the authority nor the package exists, so the fetch cannot succeed.
        ProviderEntry family = new ProviderEntry(new ProviderRequest("no.such.fonts", "no.such", "name=Lydian"), 1, 500, null);
        g_2 first = new g_2();
        g_2 second = new g_2();

        // Both calls return null at once; per the test's aim, the second attaches to the pending
        // fetch for the same request instead of starting its own.
        assertNull(TypefaceCompat.createTypeface(context, family, resources, 1, "x", 0, 0, first));
        assertNull(TypefaceCompat.createTypeface(context, family, resources, 1, "x", 0, 0, second));
        // Waiting up to five seconds for an empty task lets fetch work queued on the executor
        // before it finish; idling the main looper then delivers the replies.
        FontFetcher.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        // Both waiting callbacks get the same reason, -1, and no pending reply list is left
        // behind.
        assertEquals(-1, first.failReason);
        assertEquals(-1, second.failReason);
        assertEquals(0, FontFetcher.pendingReplies.size());
    }
}
