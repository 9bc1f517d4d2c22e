// Stand-in for Play services' Google sign-in client (outside code): only what the project calls.
// No account is signed in until the sign-in screen's result carries one (extra "googleSignInAccount");
// the device then keeps it, so later silent sign-ins succeed.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    private final Context context;

    public GoogleSignInClient(Context context) {
        this.context = context;
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = store(context);
        String id = prefs.getString("id", null);
        return id == null ? null : new GoogleSignInAccount(id, prefs.getString("name", ""));
    }

    /** Succeeds with the account the device keeps; fails when there is none (sign-in required). */
    public Task<GoogleSignInAccount> silentSignIn() {
        Task<GoogleSignInAccount> task = new Task<>();
        GoogleSignInAccount account = getLastSignedInAccount(context);
        if (account != null) {
            task.setResult(account);
        } else {
            // A plain Exception, unlike Play services, which fails the task with an ApiException
            // of status code 4.
            task.setException(new Exception("4: SIGN_IN_REQUIRED"));
        }
        return task;
    }

    /** The interactive sign-in screen, to start for a result. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** Reads the sign-in screen's result; an account in it is kept as the signed-in one. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : (GoogleSignInAccount) data.getSerializableExtra(EXTRA_ACCOUNT);
        if (account == null) {
            return new GoogleSignInResult(null, new Status(12501));
        }
        store(context).edit().putString("id", account.id).putString("name", account.displayName).apply();
        return new GoogleSignInResult(account, new Status(0));
    }
}
