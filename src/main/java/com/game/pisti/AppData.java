package com.game.pisti;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.game.pisti.model.IskambilModel;
import com.game.pisti.utils.ObjectSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Game progress kept across launches in PistiApplication.appData and stored, serialized, under one
 * key of the default SharedPreferences.
 */
public class AppData implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String APP_DATA_KEY = "appData";
    /**
     * 52 cards, numbers 2 to 14 in four types. The point cards are the four aces (14), the four
     * jacks (11), number 2 of type 0 and number 10 of type 1.
     */
    private static final int ALL_CARDS_COUNT = 52;
    private static final int ALL_POINTS_COUNT = 10;

    /**
     * Day numbers (dayNumber) of consecutive winning days.
     */
    public ArrayList<Integer> wonDates = new ArrayList<>();
    /**
     * Cards the player made pisti with, stored as (number - 2) * 4 + type, each at most once.
     */
    public ArrayList<Integer> allPointsPistiArray = new ArrayList<>();
    public ArrayList<Integer> allCardsPistiArray = new ArrayList<>();

    /**
     * Unreadable or missing data gives a fresh AppData.
     */
    public static void loadAppData(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Object appData = ObjectSerializer.deserialize(sharedPreferences.getString(APP_DATA_KEY, ""));
        PistiApplication.appData = appData instanceof AppData ? (AppData) appData : new AppData();
    }

    public static void saveAppData(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(APP_DATA_KEY, ObjectSerializer.serialize(PistiApplication.appData));
        editor.apply();
    }

    /**
     * Days since 1970-01-01 in the calendar's time zone, so that the last day of a year and the
     * first of the next are consecutive numbers.
     */
    public static int dayNumber(Calendar calendar) {
        return (int) TimeUnit.MILLISECONDS.toDays(calendar.getTimeInMillis() + calendar.getTimeZone().getOffset(calendar.getTimeInMillis()));
    }

    /**
     * Only point cards are recorded. A list already complete is started afresh first, so the
     * achievement comes once per full collection.
     */
    public static ArrayList<Integer> addCardToAllPointsPisti(IskambilModel card, ArrayList<Integer> allPointsPistiArray) {
        return addCard(card, allPointsPistiArray, ALL_POINTS_COUNT, isPointCard(card));
    }

    /**
     * A list already complete is started afresh first, so the achievement comes once per full
     * collection.
     */
    public static ArrayList<Integer> addCardToAllCardsPisti(IskambilModel card, ArrayList<Integer> allCardsPistiArray) {
        return addCard(card, allCardsPistiArray, ALL_CARDS_COUNT, true);
    }

    public static boolean checkAllPointsPisti(ArrayList<Integer> allPointsPistiArray) {
        return allPointsPistiArray != null && allPointsPistiArray.size() >= ALL_POINTS_COUNT;
    }

    public static boolean checkAllCardsPisti(ArrayList<Integer> allCardsPistiArray) {
        return allCardsPistiArray != null && allCardsPistiArray.size() >= ALL_CARDS_COUNT;
    }

    private static ArrayList<Integer> addCard(IskambilModel card, ArrayList<Integer> cards, int fullCount, boolean record) {
        if (cards == null || cards.size() >= fullCount)
            cards = new ArrayList<>();
        int cardIndex = (card.number - 2) * 4 + card.type;
        if (record && !cards.contains(cardIndex))
            cards.add(cardIndex);
        return cards;
    }

    private static boolean isPointCard(IskambilModel card) {
        return card.number == 14 || card.number == IskambilModel.JOKER
                || (card.number == 2 && card.type == IskambilModel.CLUB) || (card.number == 10 && card.type == IskambilModel.DIAMOND);
    }
}
