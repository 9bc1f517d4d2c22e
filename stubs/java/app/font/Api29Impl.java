// Stand-in for androidx.core's API 29 typeface impl (outside code, renamed): every font file of the
// family goes into one platform FontFamily, and the typeface takes the requested style from it.
package app.font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;

import java.io.IOException;

import family.FilesEntry;

public class Api29Impl extends Api28Impl {
    @Override
    public Typeface createFromFilesEntry(Context context, FilesEntry entry, Resources resources, int style) {
        FontFamily.Builder family = null;
        for (FilesEntry.FontFile file : entry.entries) {
            try {
                Font font = new Font.Builder(resources, file.resourceId).setWeight(file.weight)
                        .setSlant(file.italic ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT)
                        .build();
                if (family == null) {
                    family = new FontFamily.Builder(font);
                } else {
                    family.addFont(font);
                }
            } catch (IOException | IllegalArgumentException e) {
                // a file that can't be read or that repeats a style is left out
            }
        }
        if (family == null) {
            return null;
        }
        FontStyle fontStyle = new FontStyle(
                (style & Typeface.BOLD) != 0 ? FontStyle.FONT_WEIGHT_BOLD : FontStyle.FONT_WEIGHT_NORMAL,
                (style & Typeface.ITALIC) != 0 ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT);
        return new Typeface.CustomFallbackBuilder(family.build()).setStyle(fontStyle).build();
    }
}
