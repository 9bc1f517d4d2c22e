/*
 * Adapter for PendingResultUtil that turns a result, which must be a GoogleSignInResult, into its
 * j field.
 */
package app.play;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.PendingResultUtil;

public final class SignInResultConverter implements PendingResultUtil.ResultConverter {

    @Override
    public final Object convert(Result result) {
        return ((GoogleSignInResult) result).j;
    }
}
