/*
 * Recreates what an earlier run leaves before the game starts: two purchases owned in the store
 * and an l.dat order list. In l.dat the gems purchase is done and uploaded, no_ads is absent, and
 * a third order is pending upload. Tests check that no_ads is sent again, gems is consumed unsent,
 * and only the pending order is uploaded.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.calbetor.lib.base.FileHelper;
import com.example.game.GameServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A start after an earlier run: its purchases in the store and its orders in l.dat. */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {
    /**
     * Static, with server as the once-only flag, since JUnit makes a new instance per test and
     * both read this setup.
     */
    private static GameServer server;
    private static Purchase unfinished;
    private static Purchase done;

    /** Buys one product in the store, as an earlier run did. */
    private static Purchase bought(String productId) throws Exception {
        List<Purchase> bought = new ArrayList<>();
        BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication())
                .setListener((result, purchases) -> bought.addAll(purchases)).build();
        PlayStore.payNextPurchase();
        client.launchBillingFlow(Robolectric.buildActivity(Activity.class).get(), BillingFlowParams.newBuilder()
                .setSkuDetails(new SkuDetails(new JSONObject().put("productId", productId).toString())).build());
        shadowOf(Looper.getMainLooper()).idle();
        return bought.get(0);
    }

    @Before
    public void start() throws Exception {
        if (server != null) {
            return;
        }
        server = GameHost.startServer();
        unfinished = bought("com.example.game.noads");
        done = bought("com.example.game.gems100");
        // The done order copies the gems purchase with status 1 and uploaded true; the second was
        // never bought in the store.
        JSONArray orders = new JSONArray()
                .put(new JSONObject(done.getOriginalJson()).put("status", 1).put("uploaded", true))
                .put(new JSONObject().put("purchaseTime", "123").put("orderId", "GPA.earlier").put("purchaseToken", "earlier").put("status", 0).put("uploaded", false));
        // Written before the game starts so the SDK finds it at init.
        FileHelper.writeFile(RuntimeEnvironment.getApplication().getFilesDir() + "/l.dat", orders.toString());

        GameHost.startGame();
        GooglePay3Bridge.getInstance().InitPaySDK();
        GameHost.await("OnGoogleLocalConfigCallback", 0);
    }

    @Test
    public void unfinishedPurchasesAreSentAgainAndDoneOnesConsumed() throws Exception {
        JSONObject restored = new JSONObject(GameHost.await("PaySuc", 0));
        assertEquals(unfinished.getPurchaseToken(), restored.getString("purchaseToken"));
        assertEquals("no_ads", new JSONObject(restored.getString("developerPayload")).getString("shopItemId"));
        for (String[] message : UnityPlayer.messages) {
            assertFalse(message[1].equals("PaySuc") && message[2].contains(done.getPurchaseToken()));
        }
        // The done purchase was consumed, leaving only the unfinished one owned.
        List<Purchase> owned = PlayStore.owned(null);
        assertEquals(1, owned.size());
        assertEquals(unfinished.getPurchaseToken(), owned.get(0).getPurchaseToken());
    }

    @Test
    public void ordersNotYetUploadedAreUploadedAtInit() {
        // The first order the server receives must be the pending one.
        JSONObject order = GameHost.await(server.orders, 0, o -> true);
        assertEquals("GPA.earlier", order.optString("orderId"));
        assertTrue(server.orders.stream().noneMatch(o -> o.optString("purchaseToken").equals(done.getPurchaseToken())));
    }
}
