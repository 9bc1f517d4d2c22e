package concurrent;

/**
 * The lock that session starts and logins share: MutexWatchdog holds it while it waits, so they
 * run one at a time.
 */
public final class WorkerPool {
    /**
     * Carries only an id. What is held is the object itself.
     */
    public final int id;

    public WorkerPool(int id) {
        this.id = id;
    }
}
