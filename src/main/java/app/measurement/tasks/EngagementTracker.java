/*
 * Measures how long the user has stayed engaged and turns that span into an _e event carrying an
 * _et duration. recordEngagement refreshes the stored last-active time and compares now with
 * sessionStart. When the span is long enough, or forced, it logs and optionally sends the event,
 * then restarts the window and reschedules delayedUpload an hour ahead. delayedUpload is a kind-0
 * DelayedRunnable whose execute calls back into recordEngagement.
 */
package app.measurement.tasks;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.google.android.gms.internal.measurement.zzph;
import com.google.android.gms.internal.measurement.zzpi;
import com.google.android.gms.measurement.internal.zzeg;
import com.google.android.gms.measurement.internal.zzet;
import com.google.android.gms.measurement.internal.zzgd;
import com.google.android.gms.measurement.internal.zzik;
import com.google.android.gms.measurement.internal.zziz;
import com.google.android.gms.measurement.internal.zzkp;
import com.google.android.gms.measurement.internal.zzlp;

public final class EngagementTracker {

    /**
     * sessionStart and lastEngagement hold SystemClock.elapsedRealtime values, so every now passed
     * in must come from that same clock.
     */
    public long sessionStart;
    public final zzkp owner;
    public long lastEngagement;
    public final DelayedRunnable delayedUpload;

    public EngagementTracker(zzkp owner) {
        this.owner = owner;
        this.delayedUpload = new DelayedRunnable(this, (zzgd) owner.handler, 0);
        long now = SystemClock.elapsedRealtime();
        this.sessionStart = now;
        this.lastEngagement = now;
    }

    /**
     * Returns true when a window was closed, and false when force is false and less than 1000 ms
     * passed since sessionStart.
     */
    public final boolean recordEngagement(boolean force, boolean skipEvent, long now) {
        this.owner.flushQueue();
        this.owner.o();
        ((zzpi) zzph.j.i.zza()).zza();
        zzgd apmComponent = (zzgd) this.owner.handler;
        // When g.w(null, zzeg.e0) is true, the wall-clock last active time is stored only if g()
        // also holds; otherwise it is stored every time.
        if (apmComponent.g.w(null, zzeg.e0)) {
            if (apmComponent.g()) {
                SessionState sessionState = apmComponent.h;
                zzgd.i(sessionState);
                sessionState.lastActiveTime.set(System.currentTimeMillis());
            }
        } else {
            SessionState sessionState2 = apmComponent.h;
            zzgd.i(sessionState2);
            sessionState2.lastActiveTime.set(System.currentTimeMillis());
        }
        long elapsed = now - this.sessionStart;
        // Example: with sessionStart 5000, now 5800 gives 800 and fails unless force is set, while
        // now 6200 gives 1200 and passes.
        if (force || elapsed >= 1000) {
            // When skipEvent is false, the reported duration is recomputed from lastEngagement
            // rather than sessionStart, and lastEngagement moves to now.
            if (!skipEvent) {
                elapsed = now - this.lastEngagement;
                this.lastEngagement = now;
            }
            zzet log = apmComponent.i;
            zzgd.k(log);
            log.n.b(elapsed, "Recording user engagement, ms");
            Bundle bundle = new Bundle();
            bundle.putLong("_et", elapsed);
            boolean notDefault = !apmComponent.g.x();
            zziz screenTracker = apmComponent.o;
            zzgd.j(screenTracker);
            zzlp.A(screenTracker.t(notDefault), bundle, true);
            if (!skipEvent) {
                zzik eventLogger = apmComponent.p;
                zzgd.j(eventLogger);
                eventLogger.u("auto", "_e", bundle);
            }
            // The pending delayedUpload is cancelled before rescheduling, so the earlier run is
            // dropped in favour of one an hour from now.
            this.sessionStart = now;
            this.delayedUpload.cancel();
            this.delayedUpload.schedule(DateUtils.HOUR_IN_MILLIS);
            return true;
        }
        zzet shortLog = apmComponent.i;
        zzgd.k(shortLog);
        shortLog.n.b(elapsed, "Screen exposed for less than 1000 ms. Event not sent. time");
        return false;
    }
}
