// Stand-in for androidx.core's font request worker (outside code, renamed): asks a font provider
// (a content provider) for the fonts matching a query, and builds a typeface from the best match.
package fetch;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.LruCache;

import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import collection.SimpleMap;
import compat.TypefaceImpl;
import provider.ProviderRequest;

public final class FontFetcher {
    /** Fetched typefaces by fetch id (request id and style). */
    public static final LruCache<Object, Object> cache = new LruCache<>(16);
    public static final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    public static final Object lock = new Object();
    /** Replies waiting on a fetch, by fetch id. */
    public static final SimpleMap pendingReplies = new SimpleMap();

    public static FetchResult fetch(String id, Context context, ProviderRequest request, int style) {
        Typeface cached = (Typeface) cache.get(id);
        if (cached != null) {
            return new FetchResult(cached);
        }
        ProviderInfo info = context.getPackageManager().resolveContentProvider(request.providerAuthority, 0);
        // Only the provider's package name is matched against the request here. androidx.core's
        // font worker also compares the provider's signing certificates with the request's and
        // fails with -2 (wrong certificates) when they differ, a result this stub never gives.
        if (info == null || !info.packageName.equals(request.providerPackage)) {
            return new FetchResult(-1);
        }
        Uri uri = new Uri.Builder().scheme("content").authority(request.providerAuthority).build();
        Uri fileUri = uri.buildUpon().appendPath("file").build();
        int weight = (style & Typeface.BOLD) != 0 ? 700 : 400;
        boolean italic = (style & Typeface.ITALIC) != 0;
        Uri best = null;
        int bestScore = Integer.MAX_VALUE;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{"_id", "file_id", "font_weight", "font_italic", "result_code"},
                "query = ?", new String[]{request.query}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                int code = (int) column(cursor, "result_code", 0);
                if (code != 0) {
                    return new FetchResult(code < 0 ? -3 : code);
                }
                long fileId = column(cursor, "file_id", -1);
                Uri font = fileId == -1 ? ContentUris.withAppendedId(uri, column(cursor, "_id", 0))
                        : ContentUris.withAppendedId(fileUri, fileId);
                int score = Math.abs((int) column(cursor, "font_weight", 400) - weight) * 2
                        + ((column(cursor, "font_italic", 0) == 1) == italic ? 0 : 1);
                if (score < bestScore) {
                    best = font;
                    bestScore = score;
                }
            }
        }
        if (best == null) {
            return new FetchResult(1);
        }
        Typeface typeface = null;
        try (InputStream in = context.getContentResolver().openInputStream(best)) {
            typeface = in == null ? null : TypefaceImpl.createFromStream(context, in);
        } catch (Exception e) {
            // a font file that can't be read is a load error
        }
        if (typeface == null) {
            return new FetchResult(-3);
        }
        cache.put(id, typeface);
        return new FetchResult(typeface);
    }

    private static long column(Cursor cursor, String name, long missing) {
        int index = cursor.getColumnIndex(name);
        return index == -1 ? missing : cursor.getLong(index);
    }
}
