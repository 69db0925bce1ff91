// Stand-in for AppLovin MAX SDK (not served): a rewarded video ad (see FullScreenAd for how it loads and shows).
// Shown to its end it calls onRewardedVideoStarted, onRewardedVideoCompleted and onUserRewarded before onAdHidden;
// closed early with back it grants nothing. Each getInstance call makes a new ad object.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends FullScreenAd {
    private MaxRewardedAdListener rewardedListener;

    private MaxRewardedAd(Activity activity) {
        super(MaxAdFormat.REWARDED, activity);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(activity);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
        this.rewardedListener = listener;
    }

    @Override
    void onStarted() {
        if (rewardedListener != null) {
            rewardedListener.onRewardedVideoStarted(ad);
        }
    }

    @Override
    void onCompleted() {
        if (rewardedListener != null) {
            rewardedListener.onRewardedVideoCompleted(ad);
            rewardedListener.onUserRewarded(ad, new MaxReward() {
            });
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        rewardedListener = null;
    }
}
