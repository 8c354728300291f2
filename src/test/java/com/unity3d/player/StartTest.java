/*
 * Starts the server and game, then expects a reward video ready at once and InitPaySDK's first
 * message sent to SDKManager with a config holding inAppProductInfo.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startJoinsTheBridgesAndAnswersReachTheGame() throws Exception {
        GameHost.startServer();
        GameHost.startGame();
        assertTrue(AdsBridge.getInstance().isRewardVideoReady());

        int from = UnityPlayer.messages.size();
        GooglePay3Bridge.getInstance().InitPaySDK();
        assertTrue(GameHost.await("OnTalefunServerConfigCallback", from).contains("inAppProductInfo"));
        assertEquals("SDKManager", UnityPlayer.messages.get(from)[0]);
    }
}
