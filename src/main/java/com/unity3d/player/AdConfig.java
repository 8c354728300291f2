/*
 * Holds constant identifiers: AdsBridge passes the banner, reward video and interstitial unit IDs
 * to its ad constructors, and passes the store link to AdControler.setAppInfo during init.
 */
package com.unity3d.player;

public class AdConfig {

    public static final String AMAZONAPPID = "YOUR_AMAZON_APP_ID";

    public static final String BANNERAD = "YOUR_BANNER_AD_UNIT_ID";
    public static final String REWARDVIDEOAD = "YOUR_REWARD_VIDEO_AD_UNIT_ID";
    public static final String INTERSTITIALAD = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    public static final String AMAZONBANNERID = "YOUR_AMAZON_BANNER_ID";
    public static final String AMAZONREWARDID = "YOUR_AMAZON_REWARD_ID";
    public static final String AMAZONINTERID = "YOUR_AMAZON_INTER_ID";

    public static final String StoreUrl = "https://play.google.com/store/apps/details?id=com.example.game";

}
