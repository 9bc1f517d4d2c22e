/*
 * ScheduledTask whose execute does one of two jobs picked by kind, with target holding the object
 * it acts on. kind 0 treats target as an EngagementTracker and records engagement, while any other
 * kind treats it as a zzks and starts an upload.
 */
package app.measurement.tasks;

import android.os.SystemClock;

import com.google.android.gms.measurement.internal.zzet;
import com.google.android.gms.measurement.internal.zzgd;
import com.google.android.gms.measurement.internal.zzks;

public final class DelayedRunnable extends ScheduledTask {

    public final int kind;
    public final Object target;

    public DelayedRunnable(Object target, zzgd component, int kind) {
        super(component);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void execute() {
        switch (this.kind) {
            case 0:
                EngagementTracker tracker = (EngagementTracker) this.target;
                // Passing false, false means an _e event is sent only when at least 1000 ms have
                // passed since sessionStart. Afterwards the zzgd behind the tracker's owner
                // receives a fresh elapsedRealtime through m().q.
                tracker.owner.flushQueue();
                ComponentBase owner = tracker.owner;
                tracker.recordEngagement(false, false, SystemClock.elapsedRealtime());
                ((zzgd) owner.handler).m().q(SystemClock.elapsedRealtime());
                break;
            default:
                // r is called and the start is logged before the hand-off to b.t().
                zzks uploader = (zzks) this.target;
                uploader.r();
                zzet log = ((zzgd) uploader.handler).i;
                zzgd.k(log);
                log.n.a("Starting upload from DelayedRunnable");
                uploader.b.t();
                break;
        }
    }
}
