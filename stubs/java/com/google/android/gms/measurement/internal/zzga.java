// Stand-in for the measurement service's scheduler (outside code, renamed): only what the project calls.
package com.google.android.gms.measurement.internal;

import app.measurement.tasks.ComponentBase;

public class zzga extends ComponentBase {
    public zzga(zzgd owner) {
        super(owner);
    }

    /** Called before the queue is flushed; this stand-in runs its work at once, so nothing waits. */
    public void n() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onFailure() {
    }
}
