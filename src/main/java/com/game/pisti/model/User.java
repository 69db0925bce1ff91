/*
 * Serializable player profile whose counts, name, userId and avatarIndex UserProfileDialog
 * displays.
 */
package com.game.pisti.model;

import java.io.Serializable;

public class User implements Serializable {

    public String userId;

    public String name;

    public int avatarIndex;

    public long score;

    public long lastUpdateTime;

    public long win;

    public long lose;

    public long rank;
}
