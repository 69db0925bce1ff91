/*
 * Classifies the device screen from its configuration and resources so layouts can adapt. Three
 * checks mask the screen-size bits of screenLayout and compare them with the platform size
 * buckets, and one reads a boolean resource chosen by resource qualifiers.
 */
package com.game.pisti.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.game.pisti.R;

public class ScreenUtils {

    public static boolean isTablet(Context context){
        // Uses >= so both LARGE and XLARGE screens count as tablets, while the two methods below
        // each match one bucket exactly.
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK ) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLargeScreenTablet(Context context){
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLargeXScreenTablet(Context context){
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean isLandscapeScreen(Context context){
        // Returns the R.bool.isTablet resource picked by the resource system for this
        // configuration; it does not query the current orientation directly.
        return context.getResources().getBoolean(R.bool.isTablet);
    }
}
