/*
 * Waits out a delay on the main looper's handler, then queues execute() as a non-background
 * QueuedTask on the component's j.
 */
package app.measurement.tasks;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.internal.zzgd;

/**
 * Runs execute() on the component's worker thread once a delay has passed on the main looper.
 */
public abstract class ScheduledTask {
    public final zzgd component;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable runnable;

    public ScheduledTask(zzgd component) {
        Preconditions.checkNotNull(component);
        this.component = component;
        // One runnable is kept so that removeCallbacks in cancel matches what schedule posted; a
        // fresh lambda would not match.
        this.runnable = () -> component.j.post(new QueuedTask(this::execute, false));
    }

    public abstract void execute();

    /**
     * Each call posts again and leaves earlier pending posts in place.
     */
    public final void schedule(long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public final void cancel() {
        handler.removeCallbacks(runnable);
    }
}
