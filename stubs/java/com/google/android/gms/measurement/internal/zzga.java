// Stand-in for the measurement service's scheduler (outside code, renamed): only what the project calls.
package com.google.android.gms.measurement.internal;

import app.measurement.tasks.ComponentBase;
import app.measurement.tasks.QueuedTask;
import app.measurement.tasks.TaskWorkerThread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

public class zzga extends ComponentBase {
    // guards the worker slots
    public final Object i = new Object();
    // one permit for each worker slot
    public final Semaphore j = new Semaphore(2);
    // the worker and network worker threads, null when none runs
    public TaskWorkerThread c;
    public TaskWorkerThread d;
    private final BlockingQueue<QueuedTask> queue = new LinkedBlockingQueue<>();

    public zzga(zzgd owner) {
        super(owner);
    }

    /** Called before the queue is flushed; this stand-in asks nothing of the calling thread. */
    public void n() {
    }

    /** Queues a task for the worker thread, starting one when none runs. */
    public void post(QueuedTask task) {
        synchronized (i) {
            queue.add(task);
            if (c == null) {
                c = new TaskWorkerThread(this, "Measurement Worker", queue);
                c.start();
            } else {
                synchronized (c.waitLock) {
                    c.waitLock.notifyAll();
                }
            }
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onFailure() {
    }
}
