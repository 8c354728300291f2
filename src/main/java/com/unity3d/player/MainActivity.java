/*
 * Starts the game activity. In onCreate it sets up the analytics, attribution, native, remote,
 * payment and ad bridges against this activity. The reward video, interstitial and banner ads are
 * loaded inside the callback passed to the ad bridge's init. Later lifecycle calls go on to the
 * remote and payment bridges, and send2Unity forwards messages to a game object, SDKManager unless
 * another is named.
 */
package com.unity3d.player;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.plugin.analytics.AnalyticsControl;

/**
 * The launcher: creates the bridges that the game's scripts call and joins them to this activity.
 */
public class MainActivity extends UnityPlayerActivity {
    private static final String UNITY_OBJECT = "SDKManager";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsBridge.getInstance().init(this, this);
        // AnalyticsControl receives the attribution bridge's listener, so conversion data reported
        // by the analytics SDK reaches AttributionBridge.
        AnalyticsControl.init(this, AttributionBridge.getInstance().getAttributionListener());
        NativeBridge.getInstance().init(this);
        RemoteBridge.getInstance().init(this);
        GooglePay3Bridge.getInstance().Init(this);
        // The ads are loaded only in this callback, after the ad bridge's init has run, and not
        // straight from onCreate.
        AdsBridge.getInstance().init(this, () -> {
            AdsBridge.getInstance().rewardVideoAdLoad();
            AdsBridge.getInstance().interstitialAdLoad();
            RelativeLayout bannerContainer = new RelativeLayout(this);
            // The container is added on top of the game's view and fills the whole content area.
            // The banner is then placed inside it.
            addContentView(bannerContainer, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            AdsBridge.getInstance().bannerAdLoad(bannerContainer);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        RemoteBridge.getInstance().onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to the remote bridge's Facebook callback manager,
        // whatever its request code.
        RemoteBridge.getInstance().facebookCallBackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The payment bridge is released before the activity itself is torn down.
        GooglePay3Bridge.getInstance().onDestroy();
        super.onDestroy();
    }

    public void send2Unity(String method) {
        // Sends an empty message to the default game object.
        send2Unity(method, "");
    }

    public void send2Unity(String method, String message) {
        send2Unity(method, message, UNITY_OBJECT);
    }

    public void send2Unity(String method, String message, String gameObject) {
        // The game object name comes first, then the method, then the message.
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }

    public void LogMainActivity(String message) {
        Log.d("MainActivity", message);
    }
}
