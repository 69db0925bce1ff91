package com.game.pisti;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.game.pisti.model.Scores;
import com.game.pisti.utils.ProfileInfoSharedPreferences;
import com.google.gson.Gson;

/**
 * Holds the display sizes, the user's scores and uid, and the game progress data. Every start of
 * the app is counted here once, for the rate popups and the notification permission request.
 */
public class PistiApplication extends Application {

    public static AppData appData;
    /**
     * 3 for the squattest screens down to 0 for the tallest. Shorter screens get smaller cards, so
     * that the three rows of cards still fit.
     */
    public static int heightType;
    public int notchHeight;
    private int width, height;

    @Override
    public void onCreate() {
        super.onCreate();
        setDisplaySizes();
        ProfileInfoSharedPreferences.setAppStartCount(this, ProfileInfoSharedPreferences.getAppStartCount(this) + 1);
        ProfileInfoSharedPreferences.setAppStartCountForRewardedRateApp(this, ProfileInfoSharedPreferences.getAppStartCountForRewardedRateApp(this) + 1);
    }

    public static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static void infoLog(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * The usable height leaves out the notch. Example: 1080x2400 with a 80 px notch gives a ratio of
     * 2320 / 1080 = 2.15, so heightType 0.
     */
    public void setDisplaySizes() {
        DisplayMetrics metrics = getMetrics(this);
        width = Math.min(metrics.widthPixels, metrics.heightPixels);
        height = Math.max(metrics.widthPixels, metrics.heightPixels) - notchHeight;
        float ratio = (float) height / width;
        if (ratio < 1.4f) {
            heightType = 3;
        } else if (ratio < 1.6f) {
            heightType = 2;
        } else if (ratio < 1.8f) {
            heightType = 1;
        } else {
            heightType = 0;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The id under which a user who is not signed in is stored in the users database; null until
     * BaseGameActivity.initializeFireBaseStore gives one.
     */
    public String getUid() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("uid", null);
    }

    public void setUid(String uid) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("uid", uid).apply();
    }

    /**
     * The scores are kept as JSON in the "up" preference. Nothing stored yet gives all zeros.
     */
    public Scores getScores() {
        String json = ProfileInfoSharedPreferences.getScores(this);
        return TextUtils.isEmpty(json) ? new Scores() : new Gson().fromJson(json, Scores.class);
    }

    public void setScores(Scores scores) {
        ProfileInfoSharedPreferences.setScores(this, new Gson().toJson(scores));
    }
}
