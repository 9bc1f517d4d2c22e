// Stand-in for the measurement service's component holder (outside code, renamed): only what the project calls.
package com.google.android.gms.measurement.internal;

import app.measurement.tasks.GuardedComponent;
import app.measurement.tasks.SessionState;

public class zzgd {
    // the configuration
    public final zzab g = new zzab();
    // the stored session state
    public final SessionState h = new SessionState();
    // the logger
    public final zzet i = new zzet();
    // the scheduler
    public zzga j;
    // the event helpers
    public final zzlp l = new zzlp();
    // the screen store
    public final zziz o;
    // the event sink and user-property store
    public final zzik p;
    // components constructed, and of those initialized
    public int E;
    public int initializedCount;
    // whether measurement is on
    public boolean enabled = true;
    private final zzkp session;

    /** Creates the components and initializes those that must be. */
    public zzgd() {
        j = new zzga(this);
        o = new zziz(this);
        p = new zzik(this);
        session = new zzkp(this);
        o.initialize();
        p.initialize();
        session.initialize();
    }

    /** A component finished its initialization. */
    public void b() {
        initializedCount++;
    }

    public boolean g() {
        return enabled;
    }

    /** The session component. */
    public zzkp m() {
        return session;
    }

    /** Fails when a component was never created. */
    public static void i(Object component) {
        k(component);
    }

    /** Fails when a component was never created or not initialized. */
    public static void j(GuardedComponent component) {
        k(component);
        component.checkInitialized();
    }

    /** Fails when a component was never created. */
    public static void k(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }
}
