/*
 * Connects the Unity activity to the AdControler ad SDK through one lazily created instance. init
 * stores the activity, registers the store link, requests the advertising ID and starts the SDK.
 * Each load method then builds one ad object in a static field, attaches a listener and starts
 * loading. The reward and interstitial listeners reload after a close or a failure, and reward
 * outcomes go to Unity through send2Unity. Every displayed impression goes to sendEvent, which
 * reports its revenue and also reports a batched total each time the running sum reaches 0.1.
 */
package com.unity3d.player;

import android.view.View;
import android.widget.RelativeLayout;

import com.adControler.AdControler;
import com.adControler.listener.DDBannerAdViewListener;
import com.adControler.listener.DDInterstitialAdListener;
import com.adControler.listener.DDRewardVideoAdListener;
import com.adControler.listener.SdkInitializationListener;
import com.adControler.model.DDAd;
import com.adControler.model.DDError;
import com.adControler.view.DDBannerAd;
import com.adControler.view.DDInterstitialAd;
import com.adControler.view.DDRewardVideoAd;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.applovin.mediation.MaxReward;
import com.plugin.analytics.AnalyticsControl;
import com.calbetor.lib.base.Log;
import com.calbetor.lib.base.Tools;

import org.json.JSONObject;

public class AdsBridge {
    /**
     * Created on the first getInstance call; the ad objects below are static, so they are shared
     * regardless of instance.
     */
    private static AdsBridge mInstance;
    private MainActivity app;

    /**
     * Stays empty until the advertising ID callback in init stores a value, and GetIdfa returns
     * whatever is here at that moment.
     */
    private String mIdfa = "";
    /**
     * Null until the matching load method runs; calling that load method again replaces the
     * previous object.
     */
    private static DDRewardVideoAd ddRewardVideoAd = null;
    private static DDInterstitialAd ddInterstitialAd = null;
    private static DDBannerAd ddBannerAd = null;
    /**
     * Set to true by the banner load callback and never reset in this class.
     */
    private static boolean isReadyBanner = false;
    public static AdsBridge getInstance() {
        if (mInstance == null) {
            mInstance = new AdsBridge();
        }
        return mInstance;
    }

    /**
     * Revenue summed over impressions since the last batched report; sendEvent threads update it
     * under the AdsBridge.class lock.
     */
    private static double mRevenue = 0.0;

    private boolean isRecieveRemoteConfig = false;

    /**
     * Must run before any load or hide method, because those build ad objects with, or post to,
     * the activity stored here.
     */
    public void init(MainActivity uni, SdkInitializationListener listener){
        Log.setDebug(false);
        this.app = uni;

        AdControler.setAppInfo(AdConfig.StoreUrl);
        // GetIdfa returns the empty string until this callback has stored an ID.
        Tools.requestAdvertisingId(app, idfa -> mIdfa = idfa);

        // The caller's listener is passed straight through, so SDK readiness is reported to the
        // caller and not tracked here.
        AdControler.init(uni,listener);
    }

    /**
     * Builds a new banner on each call, replacing the one in the static field; with a null
     * container the banner is only configured, not loaded or shown.
     */
    public void bannerAdLoad(RelativeLayout rlContainer){

        ddBannerAd = new DDBannerAd(AdConfig.BANNERAD,app);
        ddBannerAd.setBannerAdViewListener(new DDBannerAdViewListener() {
            @Override//广告加载成功
            public void onAdLoaded(DDAd ad) {
                android.util.Log.i("ads_log","bannerAdLoad");
                isReadyBanner = true;
            }

            @Override//广告展示了
            public void onAdDisplayed(DDAd ad) {
                sendEvent(ad);
                android.util.Log.i("ads_log","onAdDisplayed");
            }

            @Override//用户关闭了广告
            public void onAdHidden(DDAd ad) {
                android.util.Log.i("ads_log","onAdHidden");
            }

            @Override//广告加载出错
            public void onAdLoadFailed(String adUnitId, DDError ddAdError) {
                android.util.Log.e("ads_log",ddAdError.getAdLoadFailureInfo()+"===="+ddAdError.getMessage()+"====="+ddAdError.getCode()+"===="+ddAdError.getWaterfall());
            }

            @Override//广告展示出错
            public void onAdDisplayFailed(DDAd ad, DDError ddAdError) {
                android.util.Log.e("ads_log",ddAdError.getAdLoadFailureInfo()+"===="+ddAdError.getMessage()+"====="+ddAdError.getCode()+"===="+ddAdError.getWaterfall());
            }

            @Override//广告点击回调
            public void onAdClicked(DDAd ad) {}

            @Override
            public void onAdCollapsed(DDAd ad) {}

            @Override
            public void onAdExpanded(DDAd ad) {}
        });
        if (rlContainer != null){
            // The banner is loaded, shown and then hidden: hiddenBottomADBannar posts a task that
            // sets it GONE and stops auto refresh, so it starts out attached but invisible.
            ddBannerAd.loadAd(rlContainer, null);
            ddBannerAd.showAd();
            hiddenBottomADBannar();
        }

    }

    /**
     * Builds the reward video ad and starts the first load; the listener keeps an ad loading by
     * calling loadAd again after each close, load failure or display failure.
     */
    public void rewardVideoAdLoad(){
        ddRewardVideoAd = new DDRewardVideoAd(AdConfig.REWARDVIDEOAD, app);
        ddRewardVideoAd.setRewardVideoAdListener(new DDRewardVideoAdListener() {
            @Override// 广告已加载
            public void onAdLoaded(DDAd ad) {

                android.util.Log.i("ads_log","rewardVideoAdLoad");
            }

            @Override// 广告已展示
            public void onAdDisplayed(DDAd ad) {
                sendEvent(ad);
            }

            @Override// 广告被用户关闭
            public void onAdHidden(DDAd ad) {
                android.util.Log.i("ads_log","onAdHidden+rewardVideoAdLoad");
                // Preloads the next video as soon as this one closes, so the next ShowRewardVideo
                // call can find a ready ad.
                ddRewardVideoAd.loadAd();
            }

            @Override// 广告无法加载
            public void onAdLoadFailed(String adUnitId, DDError ddAdError) {
                android.util.Log.e("ads_log",ddAdError.getAdLoadFailureInfo()+"===="+ddAdError.getMessage()+"====="+ddAdError.getCode()+"===="+ddAdError.getWaterfall());
                // Retries the load straight away after a failure.
                ddRewardVideoAd.loadAd();
            }

            @Override//广告显示失败
            public void onAdDisplayFailed(DDAd ad, DDError ddAdError) {
                ddRewardVideoAd.loadAd();
                // The reload is queued first, then Unity is told the video could not be shown.
                app.send2Unity("OnRewaredVideoFailed");
            }

            @Override
            public void onRewardedVideoStarted(DDAd ad) {

            }

            @Override // 广告被用户点击
            public void onAdClicked(DDAd ad) {
            }

            @Override//视频播放完毕，发奖励
            public void onRewardedVideoCompleted(DDAd ad) {
                // Unity receives its reward signal here on completion; onUserRewarded is empty, so
                // no second signal is sent.
                app.send2Unity("OnRewaredVideoComplete");
            }

            @Override
            public void onUserRewarded(DDAd ad, MaxReward maxReward) {

            }
        });
        ddRewardVideoAd.loadAd();
    }

    /**
     * Follows the same pattern as rewardVideoAdLoad but for interstitials: one static ad, reloaded
     * after a close or any failure, with no messages sent to Unity.
     */
    public void interstitialAdLoad(){
        ddInterstitialAd = new DDInterstitialAd(AdConfig.INTERSTITIALAD, app);
        ddInterstitialAd.setInterstitialListener(new DDInterstitialAdListener() {
            @Override
            public void onAdLoaded(DDAd ad) {
                android.util.Log.i("ads_log","onAdLoaded");
            }

            @Override
            public void onAdLoadFailed(String s, DDError ddAdError) {
                android.util.Log.e("ads_log",ddAdError.getAdLoadFailureInfo()+"===="+ddAdError.getMessage()+"====="+ddAdError.getCode()+"===="+ddAdError.getWaterfall());
                ddInterstitialAd.loadAd();
            }

            @Override //广告展示完全
            public void onAdDisplayed(DDAd ad) {
                sendEvent(ad);

            }

            @Override //广告被用户关闭
            public void onAdHidden(DDAd ad) {
                android.util.Log.i("ads_log","onAdHidden+rewardVideoAdLoad");
                ddInterstitialAd.loadAd();
            }

            @Override //广告显示失败
            public void onAdDisplayFailed(DDAd maxAd, DDError ddAdError) {
                ddInterstitialAd.loadAd();
            }

            @Override // 广告被用户点击
            public void onAdClicked(DDAd ad) {
            }
        });
        ddInterstitialAd.loadAd();
    }

    /**
     * Posts to the UI thread because view visibility has to change there, so any thread can call
     * this; it does nothing if no banner has been created yet.
     */
    public void hiddenBottomADBannar() {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ddBannerAd != null) {
                    ddBannerAd.getAdView().setVisibility(View.GONE);
                    ddBannerAd.getAdView().stopAutoRefresh();
                }
            }
        });
    }

    public void ShowRewardVideo(String str){
        // Shows only when an ad exists and has loaded; otherwise it returns quietly and Unity gets
        // no message.
        if(ddRewardVideoAd != null){
            if(ddRewardVideoAd.isReady()){
                ddRewardVideoAd.showAd();
            }
        }
    }

    public boolean isRewardVideoReady(){
        return ddRewardVideoAd.isReady();
    }

    public boolean ShowInterstitialADWithScene(String scene){
        if(ddInterstitialAd != null){
            if(ddInterstitialAd.isReady()){
                ddInterstitialAd.showAd();
            }
        }
        // Returns true whether or not an ad existed or was ready, so the result does not tell the
        // caller that anything appeared.
        return true;
    }

    public boolean isInterstitialReady(){
        return ddInterstitialAd.isReady();
    }

    public void SetTDPublicEventProperties(String json){
        AnalyticsControl.setTDPublicEventProperties(app, json);
    }

    /**
     * Each impression is reported on a new thread. Example: impressions worth 0.04, 0.03 and 0.05
     * give running totals of 0.04, 0.07 and 0.12. Only the third crosses 0.1, so it sends one
     * batched event of 0.12 and resets the total to 0.
     */
    private static void sendEvent(DDAd maxAd){

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject jsonObject1 = new JSONObject();
                    double mValue = maxAd.getRevenue();
                    jsonObject1.put("currency","USD");

                    //0.1美刀发出打点
                    // Impressions are reported on their own threads, so the running total is
                    // updated under a lock.
                    synchronized (AdsBridge.class) {
                        mRevenue += mValue;
                        if (mRevenue >= 0.1) {
                            android.util.Log.e("UserRevenue", String.valueOf(mRevenue));
                            jsonObject1.put("value", mRevenue);
                            AnalyticsControl.sendAdRevenueEvent("sdk_impression_ad_0_1_fba", "", jsonObject1.toString());

                            // adjust广告打点
                            AdjustEvent adjustEvent = new AdjustEvent("ADJUST_TOKEN_REVENUE_0_1");
                            adjustEvent.setRevenue(mRevenue, "USD");
                            Adjust.trackEvent(adjustEvent);
                            // The reset happens inside the lock, so each accumulated amount goes
                            // into one batched report only.
                            mRevenue = 0;
                        }
                    }

                    // Apart from the threshold, every impression is also reported at its own value
                    // to both AnalyticsControl and Adjust.
                    JSONObject jsonObject = new JSONObject();
                    double impressionValue = maxAd.getRevenue();
                    jsonObject.put("currency","USD");
                    android.util.Log.e("UserRevenue",String.valueOf(mRevenue));
                    jsonObject.put("value",impressionValue);
                    AnalyticsControl.sendAdRevenueEvent("tf_impression_ad_fba","",jsonObject.toString());

                    //adjust 广告
                    AdjustEvent adjustEventFB = new AdjustEvent("ADJUST_TOKEN_IMPRESSION");
                    adjustEventFB.setRevenue(impressionValue, "USD");
                    Adjust.trackEvent(adjustEventFB);

                }catch (Throwable throwable){
                    // Any failure, JSON or otherwise, is only logged, and the impression is not
                    // reported again.
                    android.util.Log.e("JSONException", throwable.getMessage());
                }

            }
        }).start();
    }

    public int getCompaignType()
    {
        // Gives the ordinal of AttributionBridge's campaign type: 0 for None, 1 for Normal, 2 for
        // Purchase.
        return AttributionBridge.getInstance().getCompType();
    }

    public String GetRemoteConfig(){

        return "";
    }

    public String GetIdfa(){
        return mIdfa;
    }

    public boolean GetIsRecieveRemoteConfig(){
        return isRecieveRemoteConfig;
    }

    public void Start(){

    }

}
