/*
 * Handles the chain of sign-in and player lookups for the games services, choosing its step by
 * kind. Kind 0 handles the silent sign-in result, kind 1 starts the nickname and ID fetches when
 * its task succeeds, kind 3 stores the nickname, and every other kind stores the player ID. Each
 * fetch hands its task to a new instance with the next kind, and the values end up in the
 * wrapper's playerName and playerId. onSuccess serves as a success listener that launches the
 * Intent it receives.
 */
package jp.obririx.prospia;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.games.Player;
import com.google.android.gms.internal.games.zzct;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public final class GoogleSignInCallback implements OnCompleteListener, OnSuccessListener {
    public final int kind;
    public final GoogleMobileServiceWrapper wrapper;
    public final BerettaJNI jni;

    public GoogleSignInCallback(GoogleMobileServiceWrapper wrapper, BerettaJNI jni, int kind) {
        this.kind = kind;
        this.wrapper = wrapper;
        this.jni = jni;
    }

    @Override
    public void onComplete(Task task) {
        switch (kind) {
            case 0:
                if (task.isSuccessful()) {
                    // Sign in success
                    jni.PrintLog("GPG: silentSignIn() Success");
                    jni.isConnecting = false;
                    wrapper.onSignInSuccess(jni, (GoogleSignInAccount) task.getResult());
                } else {
                    // Sign in failure
                    jni.PrintLog("GPG: msilentSignIn() failure");
                    // A failed silent sign-in falls back to the interactive sign-in intent, which
                    // is started for a result with request code 9001.
                    Intent intent = wrapper.signInClient.getSignInIntent();
                    jni.startActivityForResult(intent, 9001);
                }
                break;
            case 1:
                if (task.isSuccessful()) {
                    jni.PrintLog("GPG: PrefetchIDNickName()");
                    // Each fetch runs only while its value is still the empty string, so an
                    // "UNKNOWN" stored by an earlier failure also prevents a retry.
                    if (wrapper.playerName.equals("") && jni.GPGIsServicesAvailable() && wrapper.isSignedIn(jni)) {
                        // Request the current player to read the nickname
                        GoogleApi api = wrapper.playersClient;
                        TaskApiCall.Builder builder = new TaskApiCall.Builder<>(0);
                        builder.a = zzct.a;
                        builder.d = 6641;
                        api.c(0, builder.a()).o(new GoogleSignInCallback(wrapper, jni, 3));
                    }
                    if (wrapper.playerId.equals("") && jni.GPGIsServicesAvailable() && wrapper.isSignedIn(jni)) {
                        wrapper.playersClient.d().o(new GoogleSignInCallback(wrapper, jni, 4));
                    }
                } else {
                    // A failed step 1 marks only the name as UNKNOWN; playerId keeps its value.
                    jni.PrintLog("GPG: onConnected(): PlayerName UNKNOWN");
                    wrapper.playerName = "UNKNOWN";
                }
                break;
            case 3:
                if (task.isSuccessful()) {
                    Player p = ((Player)task.getResult());
                    wrapper.playerName = p.h();
                    jni.PrintLog("GPG: PrefetchIDNickName(): "+wrapper.playerName);
                } else {
                    wrapper.playerName="UNKNOWN";
                }
                break;
            default:
                if (task.isSuccessful()) {
                    // Kind 4, and any other unlisted kind, lands here and casts the result to
                    // String.
                    wrapper.playerId = (String) task.getResult();
                    jni.PrintLog("GPG: PrefetchIDNickName(): "+wrapper.playerId);
                } else {
                    wrapper.playerId="UNKNOWN";
                }
                break;
        }
    }

    @Override
    public void onSuccess(Object o) {
        // The success result must be an Intent or the cast throws; it is started with request code
        // 3000.
        Intent intent = (Intent) o;
        jni.startActivityForResult(intent, 3000);
    }
}
