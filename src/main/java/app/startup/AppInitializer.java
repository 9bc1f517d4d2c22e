/*
 * Runs app startup initializers once each, in dependency order, and caches what they create. One
 * instance per process is made lazily through double-checked locking on lock. discoverComponents
 * reads class names from a metadata bundle, keeps those whose value equals the androidx_startup
 * string and that implement Initializer, then initializes every discovered class.
 * initializeComponent builds dependencies first, tracks classes still in progress to catch cycles
 * and stores each result in initialized.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.StartupException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import jp.obririx.prospia.R;

public final class AppInitializer {

    public static final Object lock = new Object();
    /**
     * volatile ensures that a thread skipping the lock on the first check sees a fully built
     * instance.
     */
    public static volatile AppInitializer instance = null;
    public final Context context;
    public final HashSet discovered;
    public final HashMap initialized;

    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    public AppInitializer(Context context) {
        // Only the application context is kept, so no activity context is held by the singleton.
        this.context = context.getApplicationContext();
        this.discovered = new HashSet();
        this.initialized = new HashMap();
    }

    public final void discoverComponents(Bundle metadata) {
        String value = this.context.getString(R.string.androidx_startup);
        // A null bundle discovers and initializes nothing.
        if (metadata != null) {
            try {
                // One in-progress set is shared by every component in this call, holding the chain
                // that is currently being built.
                HashSet<Class<? extends Initializer<?>>> startup = new HashSet();
                Iterator keys = metadata.keySet().iterator();

                while (true) {
                    String key;
                    // The do-while skips keys whose value does not match the marker string; only
                    // matching keys go on to class loading.
                    do {
                        if (!keys.hasNext()) {
                            // Once the keys run out, every discovered class is initialized,
                            // including ones found by earlier calls; those already done return
                            // their cached result.
                            Iterator components = this.discovered.iterator();

                            while (components.hasNext()) {
                                Class<? extends Initializer<?>> component = (Class) components.next();
                                this.initializeComponent(component, startup);
                            }

                            return;
                        }

                        key = (String) keys.next();
                    } while (!value.equals(metadata.getString(key, null)));

                    // A missing class ends discovery with a StartupException; a class that is not
                    // an Initializer is skipped silently.
                    Class<?> clazz = Class.forName(key);
                    if (Initializer.class.isAssignableFrom(clazz)) {
                        this.discovered.add(clazz);
                    }
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    public final Object initializeComponent(Class component, HashSet initializing) {
        boolean tracing = androidx.tracing.Trace.isEnabled();

        try {
            if (tracing) {
                Trace.beginSection(component.getSimpleName());
            }

            // A component that is still being initialized means a dependency cycle.
            if (initializing.contains(component)) {
                String message = String.format("Cannot initialize %s. Cycle detected.", component.getName());
                throw new IllegalStateException(message);
            } else {
                Object result;
                if (!this.initialized.containsKey(component)) {
                    // The class is marked before its dependencies are built. If A depends on B and
                    // B on A, then A and B are both marked and the nested call for A hits the
                    // check above, which A's catch then wraps in StartupException.
                    initializing.add(component);

                    try {
                        // This needs an accessible no-argument constructor; any failure here or in
                        // create is wrapped in StartupException.
                        Initializer<?> initializer = (Initializer) component.getDeclaredConstructor().newInstance();
                        List<Class<? extends Initializer<?>>> dependencies = initializer.dependencies();
                        if (!dependencies.isEmpty()) {
                            Iterator iterator = dependencies.iterator();

                            while (iterator.hasNext()) {
                                Class<? extends Initializer<?>> clazz = (Class) iterator.next();
                                if (!this.initialized.containsKey(clazz)) {
                                    this.initializeComponent(clazz, initializing);
                                }
                            }
                        }

                        result = initializer.create(this.context);
                        // The mark is cleared and the result cached only on success; on failure
                        // the class stays marked and nothing is stored.
                        initializing.remove(component);
                        this.initialized.put(component, result);
                    } catch (Throwable e) {
                        throw new StartupException(e);
                    }
                } else {
                    result = this.initialized.get(component);
                }

                return result;
            }
        } finally {
            Trace.endSection();
        }
    }
}
