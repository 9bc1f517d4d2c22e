/*
 * Runs a background thread that holds the monitor of a lock object while it polls a Logger2 until
 * that reports finished, then tells it whether the wait completed. Watchdogs given the same lock
 * run one after another, because each holds the monitor for its whole wait.
 */
package app.ads.internal;

import logging.Logger2;
import request.RequestCallback;

public final class MutexWatchdog extends Thread {

    public Object lock;
    public final Logger2 callback;
    public final int sleepInterval;
    public final int maxLoops;

    public static void startWatchdog(Object obj, Logger2 logger) {
        new MutexWatchdog(obj, logger).start();
    }

    public MutexWatchdog(Object obj, Logger2 logger) {
        this.lock = obj;
        this.callback = logger;
        this.sleepInterval = 200;
        this.maxLoops = -1;
        // A null lock is replaced by a new object of its own, so that watchdog shares its monitor
        // with no other thread.
        if (obj == null) {
            this.lock = new RequestCallback(null);
        }
    }

    @Override
    public final void run() {
        Logger2.log("Mutex: wait for lock " + this.lock.toString());
        synchronized (this.lock) {
            Logger2.log("Mutex: locked " + this.lock.toString());
            boolean completed = false;
            int i = 0;
            while (true) {
                if (this.callback.isFinished()) {
                    break;
                }
                if (this.maxLoops >= 0 && i >= this.maxLoops) {
                    break;
                }
                // With 200 ms sleeps the wait stops at i = 101: 200 × 100 = 20000 is not above the
                // limit, but 200 × 101 = 20200 is, about 20 s in all. maxLoops is -1, so the
                // loop-count test never ends the loop.
                if (this.sleepInterval * i > 20000) {
                    break;
                }
                try {
                    Thread.sleep(this.sleepInterval);
                } catch (InterruptedException ignored) {
                }
                i++;
            }
            if (this.sleepInterval * i > 20000) {
                Logger2.log("WD: loop breaked : timeout");
            } else if (this.maxLoops >= 0 && i >= this.maxLoops) {
                Logger2.log("WD: loop breaked : loopCount Over (" + i + "/" + this.maxLoops + ")");
            }
            // A timeout or a loop limit ends the wait as not completed.
            if (this.sleepInterval * i <= 20000 && (this.maxLoops < 0 || i < this.maxLoops)) {
                completed = true;
            }
            this.callback.onWaitFinished(completed);
        }
        Logger2.log("Mutex: released " + this.lock.toString());
    }
}
