// Stand-in for the ad SDK's DDInterstitialAd: loads at once; showing it displays and closes it,
// and it isn't ready again until loaded.
package com.adControler.view;

import android.app.Activity;

import com.adControler.listener.DDInterstitialAdListener;
import com.adControler.model.DDAd;

public class DDInterstitialAd {
    private DDInterstitialAdListener listener;
    private boolean ready = false;

    public DDInterstitialAd(String adUnitId, Activity activity) {
    }

    public void setInterstitialListener(DDInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = true;
        listener.onAdLoaded(new DDAd());
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
        DDAd ad = new DDAd();
        listener.onAdDisplayed(ad);
        played(ad);
        listener.onAdHidden(ad);
    }

    void played(DDAd ad) {
    }
}
