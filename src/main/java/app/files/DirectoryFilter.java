/*
 * A FileFilter that accepts directories whose name differs from the one given at construction;
 * plain files are never accepted.
 */
package app.files;

import java.io.File;
import java.io.FileFilter;

public final class DirectoryFilter implements FileFilter {

    public final String excludedName;

    public DirectoryFilter(String excludedName) {
        super();
        this.excludedName = excludedName;
    }

    @Override
    public final boolean accept(File file) {
        boolean result = false;
        if (file.isDirectory()) {
            String name = file.getName();
            // A null excludedName excludes no directory, because equals(null) is false.
            if (!name.equals(excludedName)) {
                result = true;
            }
        }
        return result;
    }
}
