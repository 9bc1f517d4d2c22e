package app.measurement.tasks;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The measurement session's stored state.
 */
public final class SessionState {
    // wall-clock time of the last user activity, 0 before any
    public final AtomicLong lastActiveTime = new AtomicLong();
}
