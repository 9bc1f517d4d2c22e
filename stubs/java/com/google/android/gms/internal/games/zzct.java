// Stand-in for Play Games' current-player call (outside code, renamed): loads the signed-in
// account's player.
package com.google.android.gms.internal.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.Task;

import java.util.function.BiConsumer;

public final class zzct {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final BiConsumer<GoogleSignInAccount, Task> a = (account, task) -> task.setResult(new Player(account.displayName));

    private zzct() {
    }
}
