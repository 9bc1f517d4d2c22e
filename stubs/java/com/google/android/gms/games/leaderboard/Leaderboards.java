// Stand-in for Play Games' Leaderboards (outside code): only what the project calls.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.Result;

public interface Leaderboards {
    interface SubmitScoreResult extends Result {
        void release();
    }
}
