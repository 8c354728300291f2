// Stand-in for the ad SDK's DDBannerAdViewListener.
package com.adControler.listener;

import com.adControler.model.DDAd;

public interface DDBannerAdViewListener extends DDInterstitialAdListener {
    void onAdCollapsed(DDAd ad);

    void onAdExpanded(DDAd ad);
}
