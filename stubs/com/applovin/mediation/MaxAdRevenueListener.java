// Stand-in for AppLovin MAX SDK (not served): called once for each paid impression, on the main looper.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
