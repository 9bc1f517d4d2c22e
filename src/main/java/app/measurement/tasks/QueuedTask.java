package app.measurement.tasks;

import java.util.concurrent.FutureTask;

/**
 * A task waiting in the scheduler's queue; background tasks keep the worker thread's own priority.
 */
public final class QueuedTask extends FutureTask<Object> {
    public final boolean background;

    public QueuedTask(Runnable task, boolean background) {
        // The result is always null. get() only signals completion or rethrows the task's
        // exception wrapped.
        super(task, null);
        this.background = background;
    }
}
