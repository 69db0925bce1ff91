// Stand-in for Google Play Games v1 (not served): the current player, from the signed-in account's name and photo.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        String imageUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "";
        return Tasks.forResult(new Player(account.getDisplayName(), imageUrl));
    }
}
