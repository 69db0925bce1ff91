// Stand-in for Google Play Games v1 (not served): the signed-in player, named after the Google account.
package com.google.android.gms.games;

public class Player {
    private final String displayName;
    private final String hiResImageUrl;

    Player(String displayName, String hiResImageUrl) {
        this.displayName = displayName;
        this.hiResImageUrl = hiResImageUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getHiResImageUrl() {
        return hiResImageUrl;
    }
}
