// Stand-in for the measurement service's logger (outside code, renamed): only what the project calls.
package com.google.android.gms.measurement.internal;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class zzet {
    // every line logged, oldest first
    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    // verbose, error and warning channels
    public final Channel n = new Channel(Log.VERBOSE);
    public final Channel i = new Channel(Log.ERROR);
    public final Channel f = new Channel(Log.WARN);

    /** Writes a message, with its arguments after a colon, to the list and the system log. */
    public final class Channel {
        private final int priority;

        Channel(int priority) {
            this.priority = priority;
        }

        public void a(String message) {
            lines.add(message);
            Log.println(priority, "Measurement", message);
        }

        public void b(Object arg, String message) {
            a(message + ": " + arg);
        }

        public void c(Object arg1, Object arg2, String message) {
            a(message + ": " + arg1 + ", " + arg2);
        }
    }
}
