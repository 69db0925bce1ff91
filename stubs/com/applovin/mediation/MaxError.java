// Stand-in for AppLovin MAX SDK (not served): why an ad could not be loaded or shown.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
