/*
 * Plain long counters for a score, wins, losses and games played.
 */
package com.game.pisti.model;

public class Scores {

    public long score;

    public long win;

    public long lose;

    public long totalPlayedCount;

}
