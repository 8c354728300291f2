// Stand-in for the ad SDK's DDRewardVideoAdListener.
package com.adControler.listener;

import com.adControler.model.DDAd;
import com.applovin.mediation.MaxReward;

public interface DDRewardVideoAdListener extends DDInterstitialAdListener {
    void onRewardedVideoStarted(DDAd ad);

    void onRewardedVideoCompleted(DDAd ad);

    void onUserRewarded(DDAd ad, MaxReward reward);
}
