// Stand-in for the measurement service's session component (outside code, renamed): only what the project calls.
package com.google.android.gms.measurement.internal;

import app.measurement.tasks.EngagementTracker;
import app.measurement.tasks.GuardedComponent;

public class zzkp extends GuardedComponent {
    public final EngagementTracker tracker = new EngagementTracker(this);
    // elapsedRealtime of the last activity seen
    public volatile long lastActivity;

    public zzkp(zzgd owner) {
        super(owner);
    }

    public void o() {
        checkInitialized();
    }

    public void q(long now) {
        lastActivity = now;
    }

    @Override
    public boolean onInitialize() {
        return false;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onFailure() {
    }
}
