// Stand-in for the ad SDK's DDRewardVideoAd: an interstitial whose video plays to the end and
// rewards the user.
package com.adControler.view;

import android.app.Activity;

import com.adControler.listener.DDRewardVideoAdListener;
import com.adControler.model.DDAd;
import com.applovin.mediation.MaxReward;

public class DDRewardVideoAd extends DDInterstitialAd {
    private DDRewardVideoAdListener listener;

    public DDRewardVideoAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    public void setRewardVideoAdListener(DDRewardVideoAdListener listener) {
        this.listener = listener;
        setInterstitialListener(listener);
    }

    @Override
    void played(DDAd ad) {
        listener.onRewardedVideoStarted(ad);
        listener.onRewardedVideoCompleted(ad);
        listener.onUserRewarded(ad, new MaxReward() {
        });
    }
}
