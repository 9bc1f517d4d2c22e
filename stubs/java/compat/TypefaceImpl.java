// Stand-in for androidx.core's typeface builder base (outside code, renamed), merged with the
// adapter that hands a font request's outcome to the app's callback (g_2).
package compat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.activity.result.g_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import family.FilesEntry;

public class TypefaceImpl {
    public final g_2 fontCallback;

    public TypefaceImpl() {
        this(null);
    }

    public TypefaceImpl(g_2 fontCallback) {
        this.fontCallback = fontCallback;
    }

    /** A typeface for the style from the family's font files, or null. */
    public Typeface createFromFilesEntry(Context context, FilesEntry entry, Resources resources, int style) {
        // Always null here; androidx loads the family's best-matching file.
        return null;
    }

    public void onTypefaceRetrieved(Typeface typeface) {
        fontCallback.b(typeface);
    }

    public void onTypefaceRequestFailed(int reason) {
        fontCallback.a(reason);
    }

    /** The font file of the family closest to the style: weight first, then slant. */
    public static FilesEntry.FontFile findBest(FilesEntry entry, int style) {
        int weight = (style & Typeface.BOLD) != 0 ? 700 : 400;
        boolean italic = (style & Typeface.ITALIC) != 0;
        FilesEntry.FontFile best = null;
        int bestScore = Integer.MAX_VALUE;
        for (FilesEntry.FontFile file : entry.entries) {
            int score = Math.abs(file.weight - weight) * 2 + (file.italic == italic ? 0 : 1);
            if (score < bestScore) {
                best = file;
                bestScore = score;
            }
        }
        return best;
    }

    /** A typeface from font data, through a temporary file in the cache folder; null if it fails. */
    public static Typeface createFromStream(Context context, InputStream in) {
        File file = null;
        try {
            file = File.createTempFile(".font", null, context.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return Typeface.createFromFile(file);
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }
}
