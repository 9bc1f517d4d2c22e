// Stand-in for Play services' PendingResultUtil (outside code): only what the project calls.
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.Result;

public final class PendingResultUtil {
    private PendingResultUtil() {
    }

    /** Turns an API result into the value a task completes with. */
    public interface ResultConverter {
        Object convert(Result result);
    }
}
