// Stand-in for Firebase Messaging's token sync task (outside code, renamed): only what the project
// calls. Offline, it waits for connectivity through the app's receiver (AudioStateReceiver kind 4).
package com.adjust.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.messaging.FirebaseMessaging;

import jp.obririx.prospia.AudioStateReceiver;

public class o_2 implements Runnable {
    public final Object m;

    public o_2(FirebaseMessaging messaging) {
        this.m = messaging;
    }

    public Context a() {
        return ((FirebaseMessaging) m).context;
    }

    /** Whether the device has a connected network. */
    public boolean b() {
        ConnectivityManager manager = (ConnectivityManager) a().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void run() {
        if (b()) {
            ((FirebaseMessaging) m).syncCount++;
        } else {
            new AudioStateReceiver(this).registerConnectivityReceiver();
        }
    }
}
