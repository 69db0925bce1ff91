/*
 * Stores and reads the player's profile, settings, counters and flags in the app's default
 * SharedPreferences, one fixed key per value. Each setter opens an editor, writes one key and
 * calls apply(), so the value is visible to later reads at once while the disk write happens in
 * the background. Each getter reads its key with a fixed default that is returned until the key is
 * first written. Two static fields are reassigned by every accessor, so they hold only the last
 * call's objects and no call depends on an earlier one. Score strings go through Base64, and
 * leaderboard lists through ObjectSerializer.
 */
package com.game.pisti.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.game.pisti.model.User;

import java.util.ArrayList;

public class ProfileInfoSharedPreferences {
    /**
     * Overwritten on every accessor call with the default preferences of the given context, so it
     * carries no state between calls.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Replaced by a fresh editor in every setter; each editor is applied in the same call that
     * creates it.
     */
    private static SharedPreferences.Editor editor;

    public static void setProfileName(Context context, String name){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("name", name);
        editor.apply();
    }

    /**
     * Writes the same "localName" key as setLocalProfileName, so either setter changes what both
     * local-name getters return.
     */
    public static void setProfileLocalName(Context context, String name){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("localName", name);
        editor.apply();
    }

    public static String getProfileName(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("name", "");
    }

    /**
     * Reads the "localName" key with an empty default, while getLocalProfileName reads the same
     * key with a non-empty default, so the two differ only before the key is first written.
     */
    public static String getProfileLocalName(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("localName", "");
    }

    public static void setProfileRank(Context context, long rank){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putLong("rank", rank);
        editor.apply();
    }

    public static void setIsRatePopupShown(Context context, boolean isRatePopupShown){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("isRatePopupShown2", isRatePopupShown);
        editor.apply();
    }

    public static boolean getIsRatePopupShown(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isRatePopupShown2", false);
    }

    public static void setRewardedVideoAdShowType(Context context, int showType){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("videoAwardAdShowType", showType);
        editor.apply();
    }

    public static int getRewardedVideoAdShowType(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("videoAwardAdShowType", 0);
    }

    /**
     * The stamp goes under "videoAwardsMilles"; getRewardedVideoMilles returns 0 until it is set.
     */
    public static void setRewardedVideoMilles(Context context, long milles){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putLong("videoAwardsMilles", milles);
        editor.apply();
    }

    public static long getRewardedVideoMilles(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("videoAwardsMilles", 0);
    }

    /**
     * Returns 0 until a rank is stored; clearAllUserData also writes 0 here, so a cleared rank and
     * a never-set rank read the same.
     */
    public static long getProfileRank(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("rank", 0);
    }

    public static void setProfileLocalRank(Context context, long rank){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putLong("localRank", rank);
        editor.apply();
    }

    public static long getProfileLocalRank(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("localRank", 0);
    }

    /**
     * Stored under the key "url"; clearAllUserData writes an empty string here, which matches the
     * getter's default.
     */
    public static void setProfileImageUrl(Context context, String url){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("url", url);
        editor.apply();
    }

    public static String getProfileImageUrl(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("url", "");
    }

    public static void setProfileLevel(Context context, int level){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("level", level);
        editor.apply();
    }

    public static int getProfileLevel(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("level", 0);
    }

    /**
     * Kept as a float under "percent_float"; reading the key with any other typed getter would
     * throw a ClassCastException.
     */
    public static void setProfileLevelPercent(Context context, float percent){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putFloat("percent_float", percent);
        editor.apply();
    }

    public static float getProfileLevelPercent(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getFloat("percent_float", 0f);
    }

    public static void setRejectSignIn(Context context, boolean value){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("rejectSignIn", value);
        editor.apply();
    }

    public static boolean getRejectSignIn(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("rejectSignIn", false);
    }

    public static void setIsLogin(Context context, boolean value){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("isLogin", value);
        editor.apply();
    }

    public static boolean isLogin(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isLogin", false);
    }

    public static void setIsRewardedRatePopupPositiveButtonClicked(Context context, boolean value){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("isRewardedRatePopupPositiveButtonClicked", value);
        editor.apply();
    }

    public static boolean getIsRewardedRatePopupPositiveButtonClicked(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isRewardedRatePopupPositiveButtonClicked", false);
    }

    public static void setAppStartCount(Context context, int value){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("appStartCount", value);
        editor.apply();
    }

    public static int getAppStartCount(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("appStartCount", 0);
    }

    /**
     * Resets only login state, rank, strike count and image URL; name, level, avatar, scores and
     * the other settings are kept. Each reset is its own apply, so the four writes are not atomic.
     */
    public static void clearAllUserData(Context context){
        setIsLogin(context, false);

        setProfileRank(context, 0L);

        setStrikeCount(context, 0);

        setProfileImageUrl(context, "");
    }

    public static void setAdShowType(Context context, int adShowType){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("adShowType", adShowType);
        editor.apply();
    }

    public static int getAdShowType(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 1 when nothing has been stored, not 0 as most other integer getters in this
        // class do.
        return sharedPreferences.getInt("adShowType", 1);
    }

    public static void setAdShowHandCount(Context context, int adShowHandCount){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("adShowHandCount", adShowHandCount);
        editor.apply();
    }

    public static int getAdShowHandCount(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 2 when unset, so callers see 2 until a value is written.
        return sharedPreferences.getInt("adShowHandCount", 2);
    }

    public static void setAppStartCountForRewardedRateApp(Context context, int startCount){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("appStartCountForRewardedRateApp", startCount);
        editor.apply();
    }

    public static int getAppStartCountForRewardedRateApp(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("appStartCountForRewardedRateApp", 0);
    }

    /**
     * Stored under "unityAdShowCount" even though the method names a session maximum; the getter
     * below reads the same key.
     */
    public static void setMaxUnityAdShowCountInSession(Context context, int maxShowCount){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("unityAdShowCount", maxShowCount);
        editor.apply();
    }

    public static int getMaxUnityAdShowCountInSession(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 1 when nothing has been stored.
        return sharedPreferences.getInt("unityAdShowCount", 1);
    }

    /**
     * Kept under the plain key "hour"; any other code writing that key in the default preferences
     * would change this value.
     */
    public static void setRankUpdateHour(Context context, long hour){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putLong("hour", hour);
        editor.apply();
    }

    public static long getRankUpdateHour(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns -1 when nothing is stored, so callers can tell "never set" apart from a stored
        // hour of 0.
        return sharedPreferences.getLong("hour", -1L);
    }

    public static void setRewardedRatePopupNegativeButtonClickCount(Context context, int count){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("rewardedRatePopupNegativeButtonClickCount", count);
        editor.apply();
    }

    public static int getRewardedRatePopupNegativeButtonClickCount(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("rewardedRatePopupNegativeButtonClickCount", 0);
    }

    public static void setIsGameLevelTipsShown(Context context, boolean isShow){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("isGameLevelTipsShown", isShow);
        editor.apply();
    }

    public static boolean isGameLevelTipsShown(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isGameLevelTipsShown", false);
    }

    /**
     * Base64-encodes the text before storing it under "lup"; getLocalScores reads the same key and
     * decodes it. Null or empty input is stored as an empty string.
     */
    public static void setLocalScores(Context context, String data){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("lup", getBase64EncodeString(data));
        editor.apply();
    }

    public static void setLocalProfileName(Context context, String name){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("localName", name);
        editor.apply();
    }

    /**
     * Same "localName" key as getProfileLocalName, but this getter has a non-empty default, so
     * before any write the two methods return different values.
     */
    public static String getLocalProfileName(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("localName", "Seviye");
    }

    /**
     * Reads "up" and decodes it; a missing key gives "", which the decoder returns unchanged as
     * "".
     */
    public static String getScores(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return getBase64DecodeString(sharedPreferences.getString("up", ""));
    }

    /**
     * Counterpart of getScores under the key "up", separate from the local scores under "lup".
     */
    public static void setScores(Context context, String data){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("up", getBase64EncodeString(data));
        editor.apply();
    }

    public static String getLocalScores(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return getBase64DecodeString(sharedPreferences.getString("lup", ""));
    }

    @NonNull
    private static String getBase64EncodeString(String data){
        if (TextUtils.isEmpty(data)) {
            return "";
        } else {
            byte [] bytes = Base64.encode(data.getBytes(), Base64.DEFAULT);
            Log.e("ENCODED VAL: ", new String(bytes));
            return new String(bytes);
        }
    }

    @NonNull
    private static String getBase64DecodeString(String data){
        if (TextUtils.isEmpty(data)){
            return "";
        } else {
            byte [] bytes = Base64.decode(data, Base64.DEFAULT);
            Log.e("DECODED VAL: ", new String(bytes));
            return new String(bytes);
        }
    }

    public static void setAvatarIndex(Context context, int index){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("avatarIndex",index);
        editor.apply();
    }

    public static int getAvatarIndex(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("avatarIndex", 0);
    }

    public static void setShowDownloadButton(Context context, int showDownloadButton){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("showDownloadButton", showDownloadButton);
        editor.apply();
    }

    public static int getShowDownloadButton(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("showDownloadButton", 0);
    }

    public static void setStrikeCount(Context context, int strikeCount){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("strike", strikeCount);
        editor.apply();
    }

    public static int getStrikeCount(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("strike", 0);
    }

    /**
     * Writes under the key "isShow", which isShowTilesSelectionPopup reads back with a default of
     * false.
     */
    public static void showIsTilesSelectionPopup(Context context, boolean isShow){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("isShow", isShow);
        editor.apply();
    }

    public static boolean isShowTilesSelectionPopup(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isShow", false);
    }

    public static void setIsAvatarTipsShown(Context context, boolean isShow){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("isAvatarTipsShown2", isShow);
        editor.apply();
    }

    public static boolean isAvatarTipsShown(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isAvatarTipsShown2", false);
    }

    /**
     * Stores the whole list as one string produced by ObjectSerializer under the key "users".
     */
    public static void setLeaderboardsData(Context context, ArrayList<User> userArrayList){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("users", ObjectSerializer.serialize(userArrayList));
        editor.apply();
    }

    /**
     * When "users" is missing, the default is a serialized empty list, so a fresh install decodes
     * to an empty list rather than null. Any exception from deserializing or the unchecked cast is
     * caught and turned into a null return, so callers must handle null.
     */
    public static ArrayList<User> getLeaderboardsData(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            return (ArrayList<User>)
                    ObjectSerializer.deserialize(
                            sharedPreferences.getString("users",
                                    (ObjectSerializer.serialize(new ArrayList<User>())))) ;

        } catch (Exception e) { return null; }
    }

    public static void setShowRewardedVideoButton(Context context, int showRewardedVideoButton){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("showRewardedVideoButton", showRewardedVideoButton);
        editor.apply();
    }

    public static int getShowRewardedVideoButton(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("showRewardedVideoButton", 0);
    }
}
