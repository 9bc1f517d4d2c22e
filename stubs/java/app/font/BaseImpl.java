// Stand-in for androidx.core's TypefaceCompatBaseImpl (outside code, renamed): the best-matching
// font file of the family, copied out of the resources and loaded as a typeface.
package app.font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;

import compat.TypefaceImpl;
import family.FilesEntry;

public class BaseImpl extends TypefaceImpl {
    @Override
    public Typeface createFromFilesEntry(Context context, FilesEntry entry, Resources resources, int style) {
        FilesEntry.FontFile file = findBest(entry, style);
        if (file == null) {
            return null;
        }
        try (InputStream in = resources.openRawResource(file.resourceId)) {
            return createFromStream(context, in);
        } catch (IOException | Resources.NotFoundException e) {
            return null;
        }
    }
}
