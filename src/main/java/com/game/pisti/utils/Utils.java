/*
 * Small device helpers: a network check that can warn the user with a toast, and a short vibration
 * that obeys a setting held in the game activity. Both take a Context only to reach system
 * services and resources.
 */
package com.game.pisti.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.widget.Toast;

import com.game.pisti.BaseGameActivity;
import com.game.pisti.PistiActivity;
import com.game.pisti.R;

public class Utils {

    /*
     * Check internet connection availability
     */
    public static boolean checkConnection(Context ctx, boolean showToast){
        ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // A network counts only when an active one exists and reports connected; a null result (no
        // network) also falls through to false.
        if (netInfo != null && netInfo.isConnected()){
            return true;
        } else if (showToast){
            BaseGameActivity.showToast(ctx, ctx.getString(R.string.noConnection), Toast.LENGTH_LONG);
        }
        return false;
    }

    public static void vibrate(Context context) {
        // Reads the static setting in PistiActivity; when it is off, no system service is touched.
        if(!PistiActivity.vibratePref) return;
        try {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

            // Vibrates for 500 ms; the service may be null on devices without a vibrator.
            if(v != null)
                v.vibrate(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
