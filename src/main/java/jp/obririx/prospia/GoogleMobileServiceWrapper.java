package jp.obririx.prospia;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.GoogleApi;

import app.play.SignInResultConverter;

/**
 * Play Games for the engine: silent sign-in at start (the sign-in screen, request code 9001, when
 * it fails), the player's name and id fetched once signed in, and the analytics-collection flag.
 * The engine reads playerName, playerId and analyticsCollectionEnabled.
 */
public final class GoogleMobileServiceWrapper {
	public final GoogleSignInClient signInClient;
	public GoogleApi playersClient;
	public String playerName = "";
	public String playerId = "";
	public boolean analyticsCollectionEnabled = false;

	public GoogleMobileServiceWrapper(BerettaJNI jni) {
		signInClient = new GoogleSignInClient(jni);
		// Marks a sign-in in progress; onSignInResult clears it when the sign-in screen answers.
		jni.isConnecting = true;
		// Mode 0 is the silent sign-in at start; the sign-in screen follows when it fails.
		signInClient.silentSignIn().o(new GoogleSignInCallback(this, jni, 0));
		// The advertising id is fetched in the background, alongside the sign-in.
		AdIdFetchTask adIdTask = new AdIdFetchTask(this);
		adIdTask.jni = jni;
		adIdTask.execute();
	}

	public boolean isSignedIn(BerettaJNI jni) {
		return GoogleSignInClient.getLastSignedInAccount(jni) != null;
	}

	/** The players client for the account, then the name and id prefetch once the account is confirmed. */
	public void onSignInSuccess(BerettaJNI jni, GoogleSignInAccount account) {
		playersClient = new GoogleApi(account);
		// A second silent sign-in (mode 1) confirms the account before the player's name and id
		// are fetched.
		signInClient.silentSignIn().o(new GoogleSignInCallback(this, jni, 1));
	}

	/** The sign-in screen's result (request code 9001). */
	public void onSignInResult(BerettaJNI jni, Intent data) {
		jni.isConnecting = false;
		// A null account from the converter is taken as a failed or cancelled sign-in.
		GoogleSignInAccount account = (GoogleSignInAccount) new SignInResultConverter().convert(signInClient.getSignInResultFromIntent(data));
		if (account != null) {
			jni.PrintLog("GPG: signIn() Success");
			onSignInSuccess(jni, account);
		} else {
			jni.PrintLog("GPG: signIn() failure");
		}
	}

	public void AnalyticsCollectionEnabledCallBack(boolean enabled) {
		analyticsCollectionEnabled = enabled;
	}
}
