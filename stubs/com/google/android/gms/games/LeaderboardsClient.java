// Stand-in for Google Play Games v1 (not served): the account's leaderboard scores in GamesStore. Each leaderboard
// keeps one all-time list of every account's best score. The "all leaderboards" screen is the host's.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    private final String account;

    LeaderboardsClient(String account) {
        this.account = account;
    }

    public void submitScore(String leaderboardId, long score) {
        GamesStore.submitScore(account, leaderboardId, score);
    }

    /** Span and collection do not narrow anything here: there is one all-time list per leaderboard. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int collection) {
        return Tasks.forResult(new AnnotatedData<LeaderboardScore>(GamesStore.score(account, leaderboardId)));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
    }
}
