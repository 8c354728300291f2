// Stand-in for the ad SDK's DDBannerAd: its ad view goes into the container it is loaded in.
package com.adControler.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.adControler.listener.DDBannerAdViewListener;
import com.adControler.model.DDAd;

public class DDBannerAd {
    private final DDAdView adView;
    private DDBannerAdViewListener listener;

    public DDBannerAd(String adUnitId, Activity activity) {
        adView = new DDAdView(activity);
    }

    public void setBannerAdViewListener(DDBannerAdViewListener listener) {
        this.listener = listener;
    }

    public void loadAd(ViewGroup container, String placement) {
        container.addView(adView);
        listener.onAdLoaded(new DDAd());
    }

    public void showAd() {
        adView.setVisibility(View.VISIBLE);
        listener.onAdDisplayed(new DDAd());
    }

    public DDAdView getAdView() {
        return adView;
    }
}
