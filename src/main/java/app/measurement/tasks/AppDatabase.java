/*
 * Keeps rows in two thread-safe in-memory lists and answers lookups that match the first three
 * columns exactly; nothing is opened at service start, and the completion and failure hooks do
 * nothing.
 */
package app.measurement.tasks;

import com.google.android.gms.measurement.internal.zzlh;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The service's store, kept in memory: two tables of {app id, origin, name, value} rows.
 */
public final class AppDatabase extends InitializableService {
    public final List<String[]> rows = Collections.synchronizedList(new ArrayList<>());
    public final List<String[]> entries = Collections.synchronizedList(new ArrayList<>());

    public AppDatabase(zzlh service) {
        super(service);
    }

    @Override
    public void onInitializeService() {
        // in memory: nothing to open
    }

    public List<String[]> selectRows(String appId, String origin, String name) {
        return select(rows, appId, origin, name);
    }

    public List<String[]> selectEntries(String appId, String origin, String name) {
        return select(entries, appId, origin, name);
    }

    private static List<String[]> select(List<String[]> table, String appId, String origin, String name) {
        List<String[]> found = new ArrayList<>();
        // A synchronized list still needs its lock held while iterating; without it a concurrent
        // add could throw ConcurrentModificationException.
        synchronized (table) {
            for (String[] row : table) {
                // Objects.equals lets a null argument match only a null column; the fourth column,
                // the value, is not compared.
                if (Objects.equals(row[0], appId) && Objects.equals(row[1], origin) && Objects.equals(row[2], name)) {
                    // The stored array itself is added, so changing a returned row changes the
                    // table.
                    found.add(row);
                }
            }
        }
        // An empty list, not null, comes back when no row matches.
        return found;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onFailure() {
    }
}
