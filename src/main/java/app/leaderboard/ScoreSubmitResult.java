/*
 * Wraps a Play Games Status as a leaderboard score-submission result: getStatus returns the stored
 * status, and release has nothing to free.
 */
package app.leaderboard;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class ScoreSubmitResult
implements Leaderboards.SubmitScoreResult {
    public final Status status;

    public ScoreSubmitResult(Status status) {
        this.status = status;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }

    @Override
    public final void release() {
    }
}
