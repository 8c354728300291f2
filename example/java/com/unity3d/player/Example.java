package com.unity3d.player;

import com.plugin.analytics.AnalyticsControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: Android starts MainActivity under Robolectric, the stand-in server
 * and store serve the products, and the game's scripts make a few calls. Prints what the game
 * receives and each analytics event. It pays for nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        GameHost.startServer();
        GameHost.startGame();
        GooglePay3Bridge.getInstance().InitPaySDK();
        // Waits until the game has received the local config callback, so the ad and the purchase
        // below come after the pay SDK has answered.
        GameHost.await("OnGoogleLocalConfigCallback", 0);
        AdsBridge.getInstance().ShowRewardVideo("");
        GooglePay3Bridge.getInstance().PayForProduct("gems_100", "shop");
        // The purchase ends canceled; waiting for it keeps the printouts from missing that last
        // message.
        GameHost.await("PayCanceled", 0);

        for (String[] message : UnityPlayer.messages) {
            System.out.println("game <- " + message[0] + "." + message[1] + ": " + message[2]);
        }
        for (AnalyticsControl.Event event : AnalyticsControl.events) {
            System.out.println("analytics <- " + event.name + ": " + event.payload);
        }
    }
}
