// Stand-in for Firebase Crashlytics (outside code): non-fatal exceptions are kept here and logged
// instead of being sent.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrashlytics {
    public final List<Throwable> recorded = new ArrayList<>();

    public void recordException(Throwable error) {
        recorded.add(error);
        Log.w("FirebaseCrashlytics", "non-fatal", error);
    }
}
