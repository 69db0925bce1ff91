/*
 * Holds the result of a rank lookup as a serializable list of users together with an integer
 * index.
 */
package com.game.pisti.retrofit.responses;

import com.game.pisti.model.User;

import java.io.Serializable;
import java.util.ArrayList;

public class GetUsersRankListResponse implements Serializable {
    public ArrayList<User> userList;
    public int index;
}
