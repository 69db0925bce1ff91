/*
 * Plain holder for a player's name, avatar index, score and turn.
 */
package com.game.pisti.model;

public class OrderModel {

    public String name;
    public int avatarIndex;
    public int score;
    public int turn;
}
