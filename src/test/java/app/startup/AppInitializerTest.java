/*
 * Robolectric tests of AppInitializer. Components found in manifest metadata are created after
 * their dependencies and no more than once, and a dependency cycle is refused. The Initializer
 * classes Base, Top, Loop1 and Loop2 append their names to a static list when created, so creation
 * order and count can be checked.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import androidx.startup.StartupException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {
    /**
     * Static, so it is shared across tests; fresh() clears it.
     */
    static final List<String> created = new ArrayList<>();

    public static class Base implements Initializer<String> {
        public String create(Context context) {
            created.add("Base");
            return "base";
        }

        public List<Class<? extends Initializer<?>>> dependencies() {
            return Collections.emptyList();
        }
    }

    public static class Top implements Initializer<String> {
        public String create(Context context) {
            created.add("Top");
            return "top";
        }

        public List<Class<? extends Initializer<?>>> dependencies() {
            return Collections.singletonList(Base.class);
        }
    }

    /**
     * Loop1 and Loop2 depend on each other to form a cycle, while both keep Base's create.
     */
    public static class Loop1 extends Base {
        public List<Class<? extends Initializer<?>>> dependencies() {
            return Collections.singletonList(Loop2.class);
        }
    }

    public static class Loop2 extends Base {
        public List<Class<? extends Initializer<?>>> dependencies() {
            return Collections.singletonList(Loop1.class);
        }
    }

    private AppInitializer fresh() {
        // Clears the singleton so each test gets a new AppInitializer rather than one holding
        // components from an earlier test.
        AppInitializer.instance = null;
        created.clear();
        return AppInitializer.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void discoveredComponentsAreCreatedOnceAfterTheirDependencies() {
        AppInitializer initializer = fresh();
        Bundle metadata = new Bundle();
        metadata.putString(Top.class.getName(), "androidx.startup");
        metadata.putString(Base.class.getName(), "androidx.startup");
        // Only entries whose value is androidx.startup are picked up, so Loop1, marked other, is
        // skipped and its cycle isn't reached here.
        metadata.putString(Loop1.class.getName(), "other");

        initializer.discoverComponents(metadata);

        // Top depends on Base, so Base is created first.
        assertEquals(Arrays.asList("Base", "Top"), created);
        assertEquals("top", initializer.initialized.get(Top.class));
        // Asking for Base again returns the stored instance without calling create, which keeps
        // the count at two.
        assertSame("base", initializer.initializeComponent(Base.class, new HashSet()));
        assertEquals(2, created.size());
    }

    @Test
    public void aDependencyCycleIsRefused() {
        AppInitializer initializer = fresh();

        StartupException e = assertThrows(StartupException.class,
                () -> initializer.initializeComponent(Loop1.class, new HashSet()));

        // The cycle error arrives as the cause of a StartupException, and no component was created
        // before it was found.
        assertTrue(e.getCause().getMessage().contains("Cycle detected"));
        assertTrue(created.isEmpty());
    }
}
