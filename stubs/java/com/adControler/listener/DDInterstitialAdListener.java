// Stand-in for the ad SDK's DDInterstitialAdListener: the calls every ad format makes.
package com.adControler.listener;

import com.adControler.model.DDAd;
import com.adControler.model.DDError;

public interface DDInterstitialAdListener {
    void onAdLoaded(DDAd ad);

    void onAdLoadFailed(String adUnitId, DDError error);

    void onAdDisplayed(DDAd ad);

    void onAdHidden(DDAd ad);

    void onAdDisplayFailed(DDAd ad, DDError error);

    void onAdClicked(DDAd ad);
}
