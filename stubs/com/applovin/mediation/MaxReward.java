// Stand-in for AppLovin MAX SDK (not served): the reward handed to onUserRewarded. The app reads nothing of it.
package com.applovin.mediation;

public interface MaxReward {
}
