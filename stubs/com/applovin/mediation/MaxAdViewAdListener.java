// Stand-in for AppLovin MAX SDK (not served): callbacks of a banner or MREC view, called on the main looper.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
