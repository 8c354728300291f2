// Stand-in for the Google Play Store behind BillingClient: its catalogue, the purchases this user
// owns, and whether the next purchase flow is paid. Only a test's own call pays.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PlayStore {
    static final Map<String, SkuDetails> catalogue = new ConcurrentHashMap<>();
    private static final Map<String, Purchase> owned = new ConcurrentHashMap<>();
    private static boolean nextPurchasePaid = false;
    private static long lastPurchaseTime = 0;

    /** Puts each product of a configuration ({"inAppProductInfo":[...]}) in the catalogue. */
    public static void stock(String configJson) throws Exception {
        JSONArray products = new JSONObject(configJson).getJSONArray("inAppProductInfo");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            double price = product.getDouble("price");
            JSONObject details = new JSONObject()
                    .put("productId", product.getString("payId"))
                    .put("type", product.getString("payId").contains("auto_sub") ? "subs" : "inapp")
                    .put("price", "$" + price)
                    .put("price_amount_micros", Math.round(price * 1000000))
                    .put("price_currency_code", "USD")
                    .put("title", product.getString("name"));
            catalogue.put(product.getString("payId"), new SkuDetails(details.toString()));
        }
    }

    /** Makes the next purchase flow end paid, as a test's own call. */
    public static synchronized void payNextPurchase() {
        nextPurchasePaid = true;
    }

    /** The owned purchases of a product type ("inapp" or "subs"), or of every type for null. */
    public static List<Purchase> owned(String type) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            SkuDetails details = catalogue.get(purchase.getProducts().get(0));
            if (type == null || (details != null && details.getType().equals(type))) {
                purchases.add(purchase);
            }
        }
        return purchases;
    }

    /**
     * Buys a product again even while it is owned; Play answers ITEM_ALREADY_OWNED for an owned
     * product.
     */
    static synchronized Purchase buy(String productId, String packageName) {
        if (!nextPurchasePaid) {
            return null;
        }
        nextPurchasePaid = false;
        lastPurchaseTime = Math.max(lastPurchaseTime + 1, System.currentTimeMillis());
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", lastPurchaseTime)
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("acknowledged", false);
            if ("subs".equals(catalogue.get(productId).getType())) {
                json.put("autoRenewing", true);
            }
            Purchase purchase = new Purchase(json.toString(), "");
            owned.put(purchase.getPurchaseToken(), purchase);
            return purchase;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An unacknowledged purchase stays owned here for good; Play refunds and revokes it after
     * three days.
     */
    static boolean acknowledge(String token) {
        Purchase purchase = token == null ? null : owned.get(token);
        if (purchase == null) {
            return false;
        }
        try {
            owned.put(token, new Purchase(new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString(), ""));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    static boolean consume(String token) {
        return token != null && owned.remove(token) != null;
    }
}
