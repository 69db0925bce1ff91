// Stand-in for AppLovin MAX SDK (not served): an ad that was loaded; the app reads its network, format and revenue.
package com.applovin.mediation;

public interface MaxAd {
    String getNetworkName();

    MaxAdFormat getFormat();

    /** The revenue of one impression, in USD. */
    double getRevenue();
}
