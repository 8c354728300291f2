/*
 * Robolectric tests of the payment rules. They cover Product's consumable, subscription and local
 * price rules, OrderManager's order file l.dat and its completion checks, and how
 * PurchaseUpdateListener reports Play results. They also check the timer callback's limits for the
 * product request and for billing reconnection. GooglePay's listener is static, so listen()
 * installs one that writes each callback into results as a string, which the tests compare to
 * expected lists.
 */
package com.google.vending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.calbetor.lib.base.FileHelper;
import com.framework.pay.GooglePay;
import com.framework.pay.OnPayListener;
import com.framework.pay.Product;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {
    /**
     * Instance field, so each test starts with an empty list.
     */
    private final List<String> results = new ArrayList<>();

    private void listen() {
        GooglePay.setPayListener(new OnPayListener() {
            public void onPaySuccess(String purchaseData) {
                results.add("success " + purchaseData);
            }

            public void onPayFailed(String message) {
                results.add("failed " + message);
            }

            public void onPayCancel() {
                results.add("cancel");
            }

            public void onRequestProducts(ArrayList productInfos) {
                // Only the size of the product list is recorded.
                results.add("products " + productInfos.size());
            }

            public void onSeverConfigDataFailed(String serverCache, String failRet) {
            }

            public void onSeverConfigDataSuccess(String serverConfigJson) {
            }
        });
    }

    @Test
    public void productRules() throws Exception {
        Product gems = new Product("Gems", "gems", "com.x.gems", "1", 1.99);
        assertTrue(gems.isConsumable());
        assertTrue(new Product("Gems", "gems", "com.x.gems", "true", 1.99).isConsumable());
        assertFalse(new Product("No ads", "no_ads", "com.x.noads", "false", 2.99).isConsumable());
        assertFalse(gems.isSubProduct());
        // A payId containing auto_sub makes a subscription, whatever the consumable value.
        assertTrue(new Product("VIP", "vip", "com.x.auto_sub_vip", "0", 4.99).isSubProduct());

        assertEquals(1.99, gems.getLocalPrice(null), 1e-9);
        assertEquals("USD", gems.getLocalPriceCode(null));
        // 1790000 micros in EUR give a local price of 1.79 with code EUR, in place of the stored
        // 1.99 USD.
        SkuDetails euro = new SkuDetails("{\"productId\":\"com.x.gems\",\"price_amount_micros\":1790000,\"price_currency_code\":\"EUR\"}");
        assertEquals(1.79, gems.getLocalPrice(euro), 1e-9);
        assertEquals("EUR", gems.getLocalPriceCode(euro));
        gems.setScene("shop");
        // The bundle picks up the scene set just before, and the local price from the details.
        assertEquals("shop", gems.getBaseBundle(euro).getString("scene"));
        assertEquals(1.79, gems.getBaseBundle(euro).getDouble("local_price"), 1e-9);
    }

    @Test
    public void ordersLoadFromLdatAndTellWhetherTheyAreDone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONArray saved = new JSONArray()
                .put(new JSONObject().put("purchaseTime", "1").put("status", 2))
                .put(new JSONObject().put("purchaseTime", "2").put("status", 0).put("uploaded", false))
                .put(new JSONObject().put("purchaseTime", "3").put("status", 1).put("uploaded", false));
        // The saved orders: purchaseTime 1 with status 2 and no uploaded flag, 2 with status 0 not
        // uploaded, and 3 with status 1 not uploaded.
        FileHelper.writeFile(context.getFilesDir() + "/l.dat", saved.toString());
        OrderManager.loadOrders(context);

        Order old = OrderManager.getOrder(1);
        // The order saved with status 2 comes back with status 1 and marked uploaded, although the
        // file had no uploaded flag.
        assertEquals(1, old.status);
        assertTrue(old.uploaded);
        assertFalse(OrderManager.getOrder(2).uploaded);
        // Orders are found by the purchaseTime in the purchase JSON. Orders 1 and 3, both status
        // 1, count as done; order 2, status 0, does not.
        assertTrue(OrderManager.isOrderCompleted("{\"purchaseTime\":\"1\"}"));
        assertTrue(OrderManager.isOrderCompleted("{\"purchaseTime\":\"3\"}"));
        assertFalse(OrderManager.isOrderCompleted("{\"purchaseTime\":\"2\"}"));
        // An order not known yet is kept, as not done.
        assertFalse(OrderManager.isOrderCompleted("{\"purchaseTime\":\"4\"}"));
        // inspect finds 4 because checking the unknown purchase added it, and the file was
        // rewritten to include it.
        assertTrue(OrderManager.inspect("4"));
        assertTrue(FileHelper.readFile(context.getFilesDir() + "/l.dat").contains("\"purchaseTime\":\"4\""));
        // Text that is not JSON is reported as not done.
        assertFalse(OrderManager.isOrderCompleted("not json"));

        FileHelper.writeFile(context.getFilesDir() + "/l.dat", "garbage");
        OrderManager.loadOrders(context);
        // Loading an unparsable file replaces the earlier orders with none.
        assertNull(OrderManager.getOrder(1));
    }

    @Test
    public void attachProductInfoAddsThePayloadOrLeavesTheJson() throws Exception {
        Product gems = new Product("Gems", "gems", "com.x.gems", "1", 1.99);
        String purchase = "{\"productId\":\"com.x.gems\",\"purchaseTime\":42}";
        // With a product, the purchase JSON gains a developerPayload string holding the shop item
        // id, purchaseTime as time, the price and the currency. With null SkuDetails these are
        // 1.99 and USD.
        JSONObject payload = new JSONObject(new JSONObject(OrderManager.attachProductInfo(gems, purchase, null)).getString("developerPayload"));
        assertEquals("gems", payload.getString("shopItemId"));
        assertEquals(42, payload.getLong("time"));
        assertEquals(1.99, payload.getDouble("itemPrice"), 1e-6);
        assertEquals("USD", payload.getString("currency"));
        // A null product returns the purchase unchanged, and so does {}, which has neither
        // productId nor purchaseTime.
        assertEquals(purchase, OrderManager.attachProductInfo(null, purchase, null));
        assertEquals("{}", OrderManager.attachProductInfo(gems, "{}", null));
    }

    @Test
    public void purchaseUpdatesReportPendingFailedAndCanceled() throws Exception {
        listen();
        PurchaseUpdateListener listener = new PurchaseUpdateListener(GooglePay.getInstance());
        BillingResult ok = new BillingResult(BillingResponseCode.OK, "");
        // The expected list shows purchaseState 4 reported as a pending failure with its order id,
        // and 9 as an unspecified state.
        listener.onPurchasesUpdated(ok, Collections.singletonList(new Purchase("{\"orderId\":\"GPA.1\",\"purchaseState\":4}", "")));
        listener.onPurchasesUpdated(ok, Collections.singletonList(new Purchase("{\"orderId\":\"GPA.2\",\"purchaseState\":9}", "")));
        // ERROR (Play code 6) and OK with a null list (code 0) fail with pay_code plus the code,
        // while USER_CANCELED becomes cancel.
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR, "error"), null);
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "canceled"), null);
        listener.onPurchasesUpdated(ok, null);
        assertEquals(List.of("failed PendingOrderId:GPA.1", "failed code:UNSPECIFIED_STATE", "failed pay_code:6",
                "cancel", "failed pay_code:0"), results);
    }

    @Test
    public void productRequestEndsPast35TicksAndBillingReconnectsPast10() {
        listen();
        ProductStore.init(RuntimeEnvironment.getApplication());
        // Play answers on the main thread, which this test doesn't run: the request stays open.
        GooglePay.requestGoogleProducts(new ArrayList<>(), "group");
        // Each onCallBack on this object counts as one timer tick.
        RequestProductsCallback timer = new RequestProductsCallback();
        for (int tick = 1; tick <= 35; tick++) {
            timer.onCallBack("");
        }
        // After 35 ticks the request is still open; the 36th tick ends it and reports an empty
        // product list.
        assertTrue(GooglePay.isRequesting());
        assertTrue(results.isEmpty());
        timer.onCallBack("");
        assertFalse(GooglePay.isRequesting());
        assertEquals(List.of("products 0"), results);

        // With the consume flag set, the count rises by one per tick up to 10, and the 11th tick
        // resets it to 0.
        GooglePay.setConsumeFlag(true);
        for (int tick = 1; tick <= 10; tick++) {
            timer.onCallBack("");
        }
        assertEquals(10, GooglePay.getConsumeCount());
        timer.onCallBack("");
        assertEquals(0, GooglePay.getConsumeCount());
        // The flag is static, so it is cleared for other tests.
        GooglePay.setConsumeFlag(false);
    }
}
