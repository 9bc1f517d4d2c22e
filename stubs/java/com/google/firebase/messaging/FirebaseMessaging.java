// Stand-in for Firebase Messaging (outside code): only what the project calls. It keeps the
// token syncs that ran, so a retry after connectivity returns can be seen.
package com.google.firebase.messaging;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FirebaseMessaging {
    public final Context context;
    public int syncCount = 0;

    public FirebaseMessaging(Context context) {
        this.context = context;
    }

    /** Runs the sync task again after delaySeconds. */
    public static void enqueueTaskWithDelaySeconds(SyncTask task, long delaySeconds) {
        // Main looper here; Firebase uses a background executor.
        new Handler(Looper.getMainLooper()).postDelayed(task, delaySeconds * 1000);
    }
}
