// Stand-in for the measurement service's upload controller (outside code, renamed): only what the project calls.
package com.google.android.gms.measurement.internal;

import app.measurement.tasks.AppDatabase;
import app.measurement.tasks.InitializableService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class zzlh {
    public final zzgd l;
    public final AppDatabase c;
    // service components constructed, and of those initialized
    public int q;
    public int r;
    // the pending screen's key and the screen
    public String D;
    public zzir C;
    // app info and consent by package name; uploads started
    public final Map<String, zzq> apps = new ConcurrentHashMap<>();
    public final Map<String, zzhb> consents = new ConcurrentHashMap<>();
    public int uploads;
    private volatile boolean started;

    public zzlh(zzgd l) {
        this.l = l;
        this.c = new AppDatabase(this);
    }

    /** Starts the service once, opening its database. */
    public synchronized void b() {
        if (!started) {
            c.initializeService();
            started = true;
        }
    }

    /** Fails when the service was never started. */
    public void g() {
        if (!started) {
            throw new IllegalStateException("Service not started");
        }
    }

    public zzga d() {
        return l.j;
    }

    public zzet a() {
        return l.i;
    }

    /** Takes the app's current info. */
    public void p(zzq info) {
        apps.put(info.i, info);
    }

    /** Drops the app's info. */
    public void I(zzq info) {
        apps.remove(info.i);
    }

    /** Takes the app's current info and starts an upload. */
    public void m(zzq info) {
        p(info);
        t();
    }

    public synchronized void t() {
        uploads++;
    }

    /** The app's stored consent, one with nothing set when none is stored. */
    public zzhb M(String packageName) {
        zzhb consent = consents.get(packageName);
        return consent != null ? consent : zzhb.b(0, null);
    }

    public void r(String packageName, zzhb consent) {
        consents.put(packageName, consent);
    }

    /** Fails when the component was never created or not initialized. */
    public static void H(InitializableService component) {
        zzgd.k(component);
        component.checkServiceInitialized();
    }
}
