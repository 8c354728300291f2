/*
 * Starts the server, game and pay SDK once, then runs tests in name order on that shared state.
 * Init sends and caches the server config in 2.dat. A down server falls back to that cache.
 * Unpaid, unknown and paid purchases get their answers, with paid ones kept in l.dat, uploaded and
 * counted. Consumption and the subscription query follow, and z_ ends the store connection last.
 * Later checks lean on earlier ones, such as a purchase count of 1 after c and d paid nothing.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PlayStore;
import com.calbetor.lib.base.FileHelper;
import com.example.game.GameServer;
import com.framework.pay.GooglePay;
import com.google.vending.ProductStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.ServerSocket;

/** The game's payment calls, in one run of the program started once. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaymentsTest {
    /**
     * Static so the run and its server outlive each test instance JUnit creates; game doubles as
     * the once-only flag.
     */
    private static GameServer server;
    private static ActivityController<MainActivity> game;
    private static String config;

    @Before
    public void start() throws Exception {
        if (game == null) {
            server = GameHost.startServer();
            config = FileHelper.readFile(GameHost.CONFIG);
            game = GameHost.startGame();
            GooglePay3Bridge.getInstance().InitPaySDK();
            GameHost.await("OnGoogleLocalConfigCallback", 0);
        }
    }

    /**
     * The app's files directory, where the tests find the cached server config 2.dat and the order
     * list l.dat.
     */
    private static String file(String name) {
        return game.get().getFilesDir().getPath() + "/" + name;
    }

    /**
     * With paid set, payNextPurchase makes the store complete the next purchase; otherwise it
     * cancels. The start index is taken before the call, so a same-named answer from an earlier
     * test is not returned.
     */
    private static String pay(String shopItemId, boolean paid, String answer) {
        if (paid) {
            PlayStore.payNextPurchase();
        }
        int from = UnityPlayer.messages.size();
        GooglePay3Bridge.getInstance().PayForProduct(shopItemId, "shop");
        return GameHost.await(answer, from);
    }

    @Test
    public void a_initPaySdkSendsTheServerConfigAndTheStoreProducts() throws Exception {
        assertEquals(config, GameHost.await("OnTalefunServerConfigCallback", 0));
        assertEquals(config, FileHelper.readFile(file("2.dat")));
        JSONArray local = new JSONObject(GameHost.await("OnGoogleLocalConfigCallback", 0)).getJSONArray("localConfig");
        // All three products of the config are listed, and the store knows the subscription one as
        // subs.
        assertEquals(3, local.length());
        assertEquals("subs", ProductStore.getSkuDetails("com.example.game.auto_sub_vip").getType());
    }

    @Test
    public void b_serverDownUsesTheCachedConfigElseFails() throws Exception {
        String server = System.getProperty("base.server");
        // Binds a free port and closes it at once, so the URL points at a port with nothing
        // listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("base.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            int from = UnityPlayer.messages.size();
            GooglePay3Bridge.getInstance().RequestTalefunServerData();
            // The request fails, so the callback carries the config cached in 2.dat.
            assertEquals(config, GameHost.await("OnTalefunServerConfigCallback", from));

            // Without the cache the same request ends in the fail callback.
            assertTrue(new File(file("2.dat")).delete());
            from = UnityPlayer.messages.size();
            GooglePay3Bridge.getInstance().RequestTalefunServerData();
            GameHost.await("OnTalefunServerConfigFailCallback", from);
        } finally {
            // Restored so later tests reach the server for uploads.
            System.setProperty("base.server", server);
        }
    }

    @Test
    public void c_unpaidPurchaseIsCanceled() {
        assertEquals("", pay("gems_100", false, "PayCanceled"));
    }

    @Test
    public void d_unknownItemFails() {
        assertEquals("no get product", pay("no_such_item", false, "PayFailed"));
    }

    @Test
    public void e_paidPurchaseSucceedsIsKeptAndUploaded() throws Exception {
        // developerPayload is itself a JSON string of the config item: consumable "true", revenue
        // and price both 0.99 USD.
        JSONObject purchase = new JSONObject(pay("gems_100", true, "PaySuc"));
        JSONObject payload = new JSONObject(purchase.getString("developerPayload"));
        assertEquals("gems_100", payload.getString("shopItemId"));
        assertEquals("100 Gems", payload.getString("name"));
        assertEquals("true", payload.getString("consumable"));
        assertEquals("bbb_google_play", payload.getString("group"));
        assertEquals(0.99, payload.getDouble("itemRevenue"), 1e-6);
        assertEquals(0.99, payload.getDouble("itemPrice"), 1e-6);
        assertEquals("com.example.game.gems100", payload.getString("productId"));
        assertEquals("USD", payload.getString("currency"));

        String time = purchase.getString("purchaseTime");
        assertTrue(FileHelper.readFile(file("l.dat")).contains(time));
        // The upload is asynchronous, so this waits until the server has received the order with
        // this purchaseTime.
        GameHost.await(server.orders, 0, order -> order.optString("purchaseTime").equals(time));
        Context context = game.get();
        // One purchase totalling 0.99: the canceled and failed ones of c and d are not counted.
        assertEquals(1, context.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("sdk_purchase_count", 0));
        assertEquals(0.99f, context.getSharedPreferences("user", Context.MODE_PRIVATE).getFloat("sdk_purchase_total", 0), 1e-6);
    }

    @Test
    public void f_subscriptionIsBoughtTheSameWay() throws Exception {
        JSONObject purchase = new JSONObject(pay("vip_weekly", true, "PaySuc"));
        assertEquals("com.example.game.auto_sub_vip", purchase.getString("productId"));
        assertTrue(purchase.getBoolean("autoRenewing"));
    }

    @Test
    public void g_consumePurchaseConsumesOrAcknowledgesAndMarksTheOrderDone() throws Exception {
        JSONObject gems = new JSONObject(pay("gems_100", true, "PaySuc"));
        JSONObject noAds = new JSONObject(pay("no_ads", true, "PaySuc"));
        GooglePay3Bridge.getInstance().ConsumePurchase(gems.toString());
        GooglePay3Bridge.getInstance().ConsumePurchase(noAds.toString());

        // The consumable gems purchase must be gone from the store, while no_ads stays owned but
        // acknowledged; both orders in l.dat get status 1.
        boolean gemsOwned = false;
        for (Purchase owned : PlayStore.owned(null)) {
            gemsOwned |= owned.getPurchaseToken().equals(gems.getString("purchaseToken"));
            if (owned.getPurchaseToken().equals(noAds.getString("purchaseToken"))) {
                assertTrue(owned.isAcknowledged());
            }
        }
        assertFalse(gemsOwned);
        JSONArray orders = new JSONArray(FileHelper.readFile(file("l.dat")));
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (order.getString("purchaseTime").equals(gems.getString("purchaseTime"))
                    || order.getString("purchaseTime").equals(noAds.getString("purchaseTime"))) {
                assertEquals(1, order.getInt("status"));
            }
        }
    }

    @Test
    public void h_ownedProductsListOnlyTheSubscriptions() throws Exception {
        int from = UnityPlayer.messages.size();
        GooglePay3Bridge.getInstance().GetOwnedProducts();
        // Only the subscription from f is listed, though gems and no_ads were bought too.
        JSONArray subs = new JSONArray(GameHost.await("OnQuerySubsProduct", from));
        assertEquals(1, subs.length());
        JSONObject sub = subs.getJSONObject(0);
        assertEquals("com.example.game.auto_sub_vip", sub.getString("productId"));
        assertTrue(sub.getBoolean("autoRenewing"));
        assertTrue(sub.has("purchaseTime") && sub.has("orderId"));
        // Searching from from + 1 skips the first answer only if it was the first message after
        // the call; the second answer must be an empty array.
        assertEquals("[]", GameHost.await("OnQuerySubsProduct", from + 1));
    }

    @Test
    public void z_onDestroyEndsTheStoreConnectionAndClearsTheProducts() {
        BillingClient client = GooglePay.getBillingClient(GooglePay.getInstance());
        assertTrue(client.isReady());
        // onDestroy ends the billing connection and sets the product list to null.
        game.destroy();
        assertFalse(client.isReady());
        assertNull(ProductStore.products);
    }
}
