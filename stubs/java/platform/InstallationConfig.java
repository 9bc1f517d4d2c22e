// Stand-in for the Firebase app an installation belongs to (outside code, renamed): its context
// and the key that names its state file.
package platform;

import android.content.Context;

public final class InstallationConfig {
    public final Context applicationContext;
    public final String persistenceKey;
    // set when the app is deleted; its files may not be used after that
    public boolean deleted;

    public InstallationConfig(Context context, String persistenceKey) {
        this.applicationContext = context.getApplicationContext();
        this.persistenceKey = persistenceKey;
    }

    public void checkNotDeleted() {
        if (deleted) {
            throw new IllegalStateException("FirebaseApp was deleted");
        }
    }

    public String getPersistenceKey() {
        return persistenceKey;
    }
}
