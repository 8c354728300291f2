// Stand-in for AppLovin MAX's MaxReward, which the ad SDK hands to the reward listener.
package com.applovin.mediation;

public interface MaxReward {
}
