// Stand-in for AppLovin MAX SDK (not served): ad formats and their sizes in dp.
package com.applovin.mediation;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdkUtils;

public enum MaxAdFormat {
    BANNER("BANNER"), MREC("MREC"), INTERSTITIAL("INTERSTITIAL"), REWARDED("REWARDED");

    private final String label;

    MaxAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /** The size for the activity's full screen width. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return getAdaptiveSize(Math.round(metrics.widthPixels / metrics.density), activity);
    }

    /** The size for a width in dp: an MREC is always 300x250, a banner 50 high (90 from 728 dp wide). */
    public AppLovinSdkUtils.Size getAdaptiveSize(int widthDp, Context context) {
        if (this == MREC) {
            return new AppLovinSdkUtils.Size(300, 250);
        }
        return new AppLovinSdkUtils.Size(widthDp, widthDp >= 728 ? 90 : 50);
    }
}
