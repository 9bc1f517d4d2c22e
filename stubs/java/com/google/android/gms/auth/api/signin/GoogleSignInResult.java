// Stand-in for Play services' sign-in result (outside code, renamed): j is the account, null when
// the sign-in did not succeed.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult implements Result {
    public final GoogleSignInAccount j;
    private final Status status;

    public GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.j = account;
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
