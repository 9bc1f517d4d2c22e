// Stand-in for Play services' GoogleApi (outside code, renamed), here the Play Games players client
// of a signed-in account: only what the project calls.
package com.google.android.gms.common.api;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;

public class GoogleApi {
    public final GoogleSignInAccount account;

    public GoogleApi(GoogleSignInAccount account) {
        this.account = account;
    }

    /** Runs the call against the account (method 0 read, 1 write: both run at once here). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Task c(int method, TaskApiCall call) {
        Task task = new Task();
        call.call.accept(account, task);
        return task;
    }

    /** The current player's id. */
    public Task<String> d() {
        Task<String> task = new Task<>();
        task.setResult(account.id);
        return task;
    }
}
