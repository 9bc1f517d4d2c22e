/*
 * Adds a one-shot initialization guard to ComponentBase and counts each instance by incrementing E
 * on the zzgd passed in. checkInitialized throws until initialize has set the flag.
 */
package app.measurement.tasks;

import com.google.android.gms.measurement.internal.zzgd;

public abstract class GuardedComponent extends ComponentBase {
    public boolean initialized;

    public GuardedComponent(zzgd component) {
        super(component);
        ((zzgd) this.handler).E++;
    }

    public final void checkInitialized() {
        if (!this.initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    /**
     * Throws if already initialized. When onInitialize returns false it calls b on the zzgd and
     * sets the flag; when it returns true the flag stays false, so initialize may be called again.
     */
    public final void initialize() {
        if (this.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        if (!onInitialize()) {
            ((zzgd) this.handler).b();
            this.initialized = true;
        }
    }

    public abstract boolean onInitialize();
}
