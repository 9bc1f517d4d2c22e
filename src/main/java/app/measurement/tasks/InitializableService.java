/*
 * Gives a zzlh-backed component a one-shot initialization guard: the constructor increments q, and
 * initializeService runs onInitializeService, increments r and sets the flag, throwing on a second
 * call.
 */
package app.measurement.tasks;

import com.google.android.gms.measurement.internal.zzlh;

public abstract class InitializableService extends ServiceComponent {
    public boolean initialized;

    public InitializableService(zzlh service) {
        super(service);
        service.q++;
    }

    public final void checkServiceInitialized() {
        if (!this.initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public final void initializeService() {
        if (this.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        // If onInitializeService throws, r is not incremented and the flag stays false, so the
        // call can be retried.
        onInitializeService();
        this.service.r++;
        this.initialized = true;
    }

    public abstract void onInitializeService();
}
