package app.files;

import java.io.File;
import java.io.FileFilter;

public final class DirectoryFilter implements FileFilter {

    public final String path;

    public DirectoryFilter(String path) {
        super();
        this.path = path;
    }

    @Override
    public final boolean accept(File file) {
        boolean result = false;
        if (file.isDirectory()) {
            String name = file.getName();
            if (!name.equals(path)) {
                result = true;
            }
        }
        return result;
    }
}
