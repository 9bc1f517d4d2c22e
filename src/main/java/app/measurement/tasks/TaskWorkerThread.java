/*
 * Worker thread that drains a BlockingQueue of QueuedTask items on behalf of a zzga, holding the
 * zzga's j for its whole run. run takes tasks without blocking. When the queue is empty it waits
 * on waitLock for up to 30 seconds, and if the queue is still empty while holding the zzga's i it
 * releases and exits. release, guarded by i and the finished flag, releases j, wakes threads
 * waiting on i, and clears whichever of the zzga's c or d slots points at this thread.
 */
package app.measurement.tasks;

import android.os.Process;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.internal.zzet;
import com.google.android.gms.measurement.internal.zzga;
import com.google.android.gms.measurement.internal.zzgd;

import java.util.concurrent.BlockingQueue;

public final class TaskWorkerThread extends Thread {

    public final BlockingQueue taskQueue;
    public final zzga owner;
    /**
     * Lets release act only once, even though run calls it both on idle exit and in finally.
     */
    public boolean finished = false;
    /**
     * Because the idle wait is on this lock, a notify on it ends the wait before 30 seconds pass.
     */
    public final Object waitLock = new Object();

    public TaskWorkerThread(zzga owner, String name, BlockingQueue blockingQueue) {
        this.owner = owner;
        Preconditions.checkNotNull(blockingQueue);
        this.taskQueue = blockingQueue;
        setName(name);
    }

    public final void logInterrupt(InterruptedException interruptedException) {
        zzet log = ((zzgd) this.owner.handler).i;
        zzgd.k(log);
        log.i.b(interruptedException, String.valueOf(getName()).concat(" was interrupted"));
    }

    public final void release() {
        synchronized (this.owner.i) {
            if (!this.finished) {
                this.owner.j.release();
                this.owner.i.notifyAll();
                zzga scheduler = this.owner;
                // Example: if this thread is c, c becomes null and d is untouched; a thread
                // matching neither slot only logs.
                if (this == scheduler.c) {
                    scheduler.c = null;
                } else if (this == scheduler.d) {
                    scheduler.d = null;
                } else {
                    zzet log = ((zzgd) scheduler.handler).i;
                    zzgd.k(log);
                    log.f.a("Current scheduler thread is neither worker nor network");
                }
                this.finished = true;
            }
        }
    }

    @Override
    public final void run() {
        boolean acquired = false;
        // An interrupt during acquire is logged and the acquire retried, so no task runs before j
        // is held.
        while (!acquired) {
            try {
                this.owner.j.acquire();
                acquired = true;
            } catch (InterruptedException e) {
                logInterrupt(e);
            }
        }

        try {
            int threadPriority = Process.getThreadPriority(Process.myTid());
            while (true) {
                QueuedTask task = (QueuedTask) this.taskQueue.poll();
                if (task != null) {
                    int priority;
                    if (task.background) {
                        priority = threadPriority;
                    } else {
                        priority = Process.THREAD_PRIORITY_BACKGROUND;
                    }

                    Process.setThreadPriority(priority);
                    task.run();
                } else {
                    synchronized (this.waitLock) {
                        // Peeking again under waitLock skips the wait when a task arrived between
                        // poll and taking the lock.
                        if (this.taskQueue.peek() == null) {
                            try {
                                this.waitLock.wait(30000L);
                            } catch (InterruptedException e) {
                                logInterrupt(e);
                            }
                        }
                    }
                    // The emptiness check and release both hold i, so no other holder of i can act
                    // between finding the queue empty and clearing the slot.
                    synchronized (this.owner.i) {
                        if (this.taskQueue.peek() == null) {
                            release();
                            return;
                        }
                    }
                }
            }
        } finally {
            // finally also releases when a task throws; after an idle exit, finished makes this
            // second call do nothing.
            release();
        }
    }
}
