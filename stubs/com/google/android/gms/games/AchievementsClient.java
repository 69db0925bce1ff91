// Stand-in for Google Play Games v1 (not served): unlocks and reveals the account's achievements in GamesStore.
// The achievements screen is the host's.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    private final String account;

    AchievementsClient(String account) {
        this.account = account;
    }

    public void unlock(String achievementId) {
        GamesStore.setAchievement(account, achievementId, true);
    }

    public void reveal(String achievementId) {
        GamesStore.setAchievement(account, achievementId, false);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}
