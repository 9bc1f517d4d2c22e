// Stand-in for Firebase Crashlytics' immutable list (outside code, renamed): a fixed list of the
// report's files, equal to another list of the same items.
package app.install;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class FileList extends AbstractList<Object> {
    private final List<Object> items;

    public FileList(List<?> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
