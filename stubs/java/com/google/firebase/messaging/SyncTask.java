// Stand-in for Firebase Messaging's token sync task (outside code): only what the project calls.
// Offline, it waits for connectivity through the app's receiver (AudioStateReceiver kind 4).
package com.google.firebase.messaging;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.obririx.prospia.AudioStateReceiver;

public class SyncTask implements Runnable {
    public final Object firebaseMessaging;

    public SyncTask(FirebaseMessaging messaging) {
        this.firebaseMessaging = messaging;
    }

    public Context getContext() {
        return ((FirebaseMessaging) firebaseMessaging).context;
    }

    /** Whether the device has a connected network. */
    public boolean isDeviceConnected() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void run() {
        // Only counts; Firebase fetches the token and retries with backoff.
        if (isDeviceConnected()) {
            ((FirebaseMessaging) firebaseMessaging).syncCount++;
        } else {
            new AudioStateReceiver(this).registerConnectivityReceiver();
        }
    }
}
