/*
 * Reads and writes the game's settings in the app's default SharedPreferences, with one setter and
 * one getter per key, and holds lookup tables that stored indexes can select from. Each call
 * fetches the preferences again from the given Context and keeps them, plus a fresh editor, in
 * static fields that nothing reads across calls. As a result, calls share no state beyond the
 * stored values. Setters save with apply, so a getter called right after sees the new value in
 * memory while the disk write finishes later.
 */
package com.game.pisti.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.game.pisti.R;
import com.game.pisti.base.BasePistiGame;

public class PreferencesUtils {

    /**
     * Six background drawables, valid indexes 0 to 5.
     */
    public static final int[] themeImageResArray = new int[]{R.drawable.bg1, R.drawable.bg2, R.drawable.bg3,
    R.drawable.bg4, R.drawable.bg5, R.drawable.bg6};
    /**
     * Four target scores, indexes 0 to 3. The finish-point getter defaults to 2, which as an index
     * here gives 81.
     */
    public static final int[] gameFinishPointArray = new int[]{41, 61, 81, 101};
    /**
     * Three speed factors, indexes 0 to 2. The velocity getter defaults to 1, which as an index
     * here gives 0.85.
     */
    public static final float[] gameVelocityValueArray = new float[]{1f, 0.85f, 0.70f};

    /**
     * Reassigned by every method, so its value matters only within the call that set it.
     */
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    public static void setPreferredCardTiles(Context context, int value){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        // Each setter and its getter must use the identical key string. Renaming only one side
        // would make the getter silently return its default.
        editor.putInt("cardTiles", value);
        editor.apply();
    }

    public static void setPreferredCardMoving(Context context, int value){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("cardMoving", value);
        editor.apply();
    }

    public static void setPreferredSoundEffect(Context context, boolean mode){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("sound_setting", mode);
        editor.apply();
    }

    public static void setPreferredTheme(Context context, int value){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("theme_select2", value);
        editor.apply();
    }

    public static void setPreferredVibration(Context context, boolean mode){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("vibration_setting", mode);
        editor.apply();
    }

    public static void setPreferredFinishPoint(Context context, int value){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("finish_game_point_setting2", value);
        editor.apply();
    }

    /**
     * Stores the difficulty index that getPreferredGameLevelValue maps to a level constant.
     */
    public static void setPreferredGameDifficult(Context context, int value){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("difficultyIndex", value);
        editor.apply();
    }

    public static void setPreferredGameVelocity(Context context, int value){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("velocityIndex", value);
        editor.apply();
    }

    /**
     * Under SharedPreferences rules, putString with null acts as removing the key, so the getter
     * then returns its default name.
     */
    public static void setPreferredFirstCompName(Context context, String value){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("first_Comp_Name",value);
        editor.apply();
    }

    public static void setPreferredSecondCompName(Context context, String value){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("second_Comp_Name",value);
        editor.apply();
    }

    public static void setPreferredThirdCompName(Context context, String value){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString("third_Comp_Name",value);
        editor.apply();
    }

    public static void setPreferredFirstCompAvatar(Context context, int value){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("first_Comp_Avatar", value);
        editor.apply();
    }

    public static void setPreferredSecondCompAvatar(Context context, int value){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("second_Comp_Avatar", value);
        editor.apply();
    }

    public static void setPreferredThirdCompAvatar(Context context, int value){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putInt("third_Comp_Avatar", value);
        editor.apply();
    }

    /**
     * Each getter's second argument is returned only when the key has never been written. Changing
     * it affects fresh installs and cleared data, not players who already saved a value.
     */
    public static int getPreferredCardTiles(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("cardTiles", 1);
    }

    public static int getPreferredCardMoving(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("cardMoving",1);
    }

    public static boolean getPreferredSoundEffect(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Sound and vibration both default to on until the player turns them off.
        return sharedPreferences.getBoolean("sound_setting", true);
    }

    public static int getPreferredTheme(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("theme_select2", 0);
    }

    public static boolean getPreferredVibration(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("vibration_setting", true);
    }

    public static int getPreferredFinishPoint(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("finish_game_point_setting2", 2);
    }

    public static int getPreferredGameDifficult(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("difficultyIndex", 1);
    }

    /**
     * Maps the saved difficulty index to a level constant: 0 gives EASY, 1 gives NORMAL_LEVEL, and
     * any other value, including 5 or -1, gives HARD. With nothing saved the index defaults to 1,
     * so the result is NORMAL_LEVEL. The preference may be read twice, once for each comparison.
     */
    public static int getPreferredGameLevelValue(Context context){

        int toReturn;

        if(getPreferredGameDifficult(context) == 0){
            toReturn = BasePistiGame.EASY;
        } else if(getPreferredGameDifficult(context) == 1){
            toReturn = BasePistiGame.NORMAL_LEVEL;
        } else {
            toReturn = BasePistiGame.HARD;
        }
        return  toReturn;

    }

    public static int getPreferredGameVelocity(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("velocityIndex", 1);
    }

    /**
     * The three opponent names default to fixed strings until the player sets them.
     */
    public static String getPreferredFirstCompName(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("first_Comp_Name", "Mehmet");
    }

    public static String getPreferredSecondCompName(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("second_Comp_Name", "Ayşe");
    }

    public static String getPreferredThirdCompName(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("third_Comp_Name", "Suat");
    }

    /**
     * The opponents' avatar defaults are 0, 1 and 3, so unset opponents never share an avatar
     * value.
     */
    public static int getPreferredFirstCompAvatar(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("first_Comp_Avatar",0);
    }

    public static int getPreferredSecondCompAvatar(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("second_Comp_Avatar", 1);
    }

    public static int getPreferredThirdCompAvatar(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("third_Comp_Avatar", 3);
    }
}
