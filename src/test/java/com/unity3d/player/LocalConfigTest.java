/*
 * Feeds the payment bridge a product list in the game's own format, with prices and consumable
 * flags as strings. The store is stocked from the products file and no server runs. Both tests
 * share one program run in name order, so b relies on the product a loaded and on the retry
 * interval its answer set.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.PlayStore;
import com.calbetor.lib.base.FileHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

/** Products from the game's own (Excel) configuration, and the retry after a failed purchase. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocalConfigTest {
    /**
     * Static, so the store is stocked and the game started before the first test only, and the
     * second test reuses that run.
     */
    private static boolean started;

    @Before
    public void start() throws Exception {
        if (!started) {
            started = true;
            PlayStore.stock(FileHelper.readFile(GameHost.CONFIG));
            GameHost.startGame();
        }
    }

    @Test
    public void a_localConfigWithStringPricesRequestsItsProducts() throws Exception {
        String local = "{\"inAppProductInfo\":[{\"name\":\"100 Gems\",\"price\":\"0.99\",\"payId\":\"com.example.game.gems100\","
                + "\"consumable\":\"1\",\"shopItemId\":\"gems_100\"}]}";
        GooglePay3Bridge.getInstance().SetPayListener();
        GooglePay3Bridge.getInstance().SetExcelInfoToInitGooglePay(local);
        JSONArray products = new JSONObject(GameHost.await("OnGoogleLocalConfigCallback", 0)).getJSONArray("localConfig");
        assertEquals(1, products.length());
        assertEquals("com.example.game.gems100", products.getJSONObject(0).getString("productId"));
    }

    @Test
    public void b_retryWithinTheIntervalRequestsProductsAndBuysAgain() throws Exception {
        int from = UnityPlayer.messages.size();
        // No payNextPurchase call comes first, so the store does not pay and the bridge answers
        // PayCanceled.
        GooglePay3Bridge.getInstance().PayForProduct("gems_100", "shop");
        GameHost.await("PayCanceled", from);
        // The first product answer doubled the retry interval to 20 s, which has not passed.
        from = UnityPlayer.messages.size();
        GooglePay3Bridge.getInstance().RetryLoadAllPayConfig();
        GameHost.await("RetryRequestProductCallback", from);
        // Both awaits search from the same index, so the order of the two messages is not checked.
        GameHost.await("PayCanceled", from);
    }
}
