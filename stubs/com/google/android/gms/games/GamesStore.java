// Stand-in for Google Play Games v1 (not served): the game server's state, in memory, per account (the account's
// id, else its email), shared by all clients: best leaderboard scores, achievement states and event values.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GamesStore {
    public static final String HIDDEN = "HIDDEN";
    public static final String REVEALED = "REVEALED";
    public static final String UNLOCKED = "UNLOCKED";

    /** leaderboard id -> account -> best score */
    private static final Map<String, Map<String, Long>> scores = new HashMap<String, Map<String, Long>>();
    /** account -> achievement id -> REVEALED or UNLOCKED */
    private static final Map<String, Map<String, String>> achievements = new HashMap<String, Map<String, String>>();
    /** account -> event id -> value */
    private static final Map<String, Map<String, Long>> events = new HashMap<String, Map<String, Long>>();

    private GamesStore() {
    }

    public static String key(GoogleSignInAccount account) {
        return account.getId() != null ? account.getId() : account.getEmail();
    }

    static synchronized void submitScore(String account, String leaderboardId, long score) {
        Map<String, Long> board = scores.get(leaderboardId);
        if (board == null) {
            board = new HashMap<String, Long>();
            scores.put(leaderboardId, board);
        }
        Long best = board.get(account);
        if (best == null || score > best) {
            board.put(account, score);
        }
    }

    /** The account's best score with its 1-based rank among all accounts on the board, or null if it never submitted. */
    static synchronized LeaderboardScore score(String account, String leaderboardId) {
        Map<String, Long> board = scores.get(leaderboardId);
        Long best = board == null ? null : board.get(account);
        if (best == null) {
            return null;
        }
        long rank = 1;
        for (Long other : board.values()) {
            if (other > best) {
                rank++;
            }
        }
        return new LeaderboardScore(best, rank);
    }

    static synchronized void setAchievement(String account, String achievementId, boolean unlock) {
        Map<String, String> states = achievements.get(account);
        if (states == null) {
            states = new HashMap<String, String>();
            achievements.put(account, states);
        }
        if (unlock) {
            states.put(achievementId, UNLOCKED);
        } else if (!UNLOCKED.equals(states.get(achievementId))) {
            states.put(achievementId, REVEALED);
        }
    }

    /** HIDDEN, REVEALED or UNLOCKED. */
    public static synchronized String achievementState(String account, String achievementId) {
        Map<String, String> states = achievements.get(account);
        String state = states == null ? null : states.get(achievementId);
        return state == null ? HIDDEN : state;
    }

    static synchronized void increment(String account, String eventId, int steps) {
        Map<String, Long> values = events.get(account);
        if (values == null) {
            values = new HashMap<String, Long>();
            events.put(account, values);
        }
        Long value = values.get(eventId);
        values.put(eventId, (value == null ? 0 : value) + steps);
    }

    /** The account's value of each given event, in the given order, 0 where it has none. */
    static synchronized List<Event> events(String account, String[] eventIds) {
        List<Event> list = new ArrayList<Event>();
        Map<String, Long> values = events.get(account);
        for (String eventId : eventIds) {
            Long value = values == null ? null : values.get(eventId);
            list.add(new Event(value == null ? 0 : value));
        }
        return list;
    }
}
