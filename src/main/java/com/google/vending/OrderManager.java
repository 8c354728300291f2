/*
 * Keeps purchase orders in memory, keyed by purchase time, and mirrors them to a JSON array file
 * in the app's files directory. Orders enter through addOrder and change status or flags through
 * the mark methods, and each change rewrites the whole file via saveOrders. Orders not yet
 * uploaded are sent together in one JSON POST, and OrderUploadListener marks them uploaded on
 * success. loadOrders must run first, because it sets the directory every save writes to.
 */
package com.google.vending;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.framework.pay.GooglePay;
import com.framework.pay.Product;
import com.plugin.analytics.AnalyticsControl;
import com.calbetor.lib.base.FileHelper;
import com.calbetor.lib.base.NetWorkHelper;
import com.calbetor.lib.base.SharedPreferencesUtils;
import com.calbetor.lib.base.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderManager {
    /**
     * Keyed by the purchaseTime string, so two purchases with the same time string count as one
     * order. Status 0 is given to new orders and 1 by markConsumed, and isOrderCompleted treats 1
     * as done.
     */
    static Hashtable<String, Order> ordersByPurchaseTime = new Hashtable<>();
    private static String storageDir = "";
    private static boolean uploading;

    public static void loadOrders(Context context) {
        // Must run before any save, because saveOrders builds its file path from this directory.
        storageDir = context.getFilesDir().getPath();
        String content = FileHelper.readFile(storageDir + "/l.dat");
        // The map is cleared before parsing, so file content that is not a JSON array leaves no
        // orders in memory rather than stale ones.
        ordersByPurchaseTime.clear();

        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(content);
        } catch (Exception e) {
            return;
        }

        for(int index = 0; index < jsonArray.length(); ++index) {
            try {
                JSONObject json = jsonArray.getJSONObject(index);
                // An entry missing purchaseTime or status throws and is skipped by the catch
                // below, and the remaining entries still load.
                Order order = new Order().parse(json).setStatus(json.getInt("status"));
                if (json.has("uploaded")) {
                    order.setUploaded(json.getBoolean("uploaded"));
                } else if (order.status == 2) {
                    // Entries saved without an upload flag: status 2 becomes status 1 and counts as uploaded
                    order.setStatus(1).setUploaded(true);
                }

                // A later entry with the same purchase time replaces an earlier one.
                ordersByPurchaseTime.put(order.purchaseTime, order);
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Gathers every order whose uploaded flag is false and sends them in one request; nothing is
     * sent when all are already uploaded.
     */
    public static synchronized void uploadPendingOrders(Context context) {
        ArrayList<Order> orderList = new ArrayList<>();
        Iterator<Order> orders = ordersByPurchaseTime.values().iterator();

        while(orders.hasNext()) {
            Order order = orders.next();
            if (!order.uploaded) {
                orderList.add(order);
            }
        }

        if (orderList.size() > 0) {
            uploadOrders(context, orderList);
        }
    }

    /**
     * Builds one JSON body: the orders' JSON objects under orders, API version 4, the analytics
     * and attribution user ids, and the account id when one is set. A failure while adding fields
     * is swallowed, so the request still goes out with whatever fields were added before it.
     */
    protected static synchronized void uploadOrders(Context context, ArrayList<Order> orders) {
        if (orders.size() > 0) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for(int i = 0; i < orders.size(); ++i) {
                // The order JSON objects are added as they are, and the same Order list goes to
                // OrderUploadListener so those orders can be marked after a successful send.
                jsonArray.put(orders.get(i).json);
            }

            try {
                jsonObject.put("orders", jsonArray);
                jsonObject.put("_cloudApiVersion", 4);
                jsonObject.put("taDistinctId", AnalyticsControl.getUserDistinctId(context));
                jsonObject.put("afUserId", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
                if (!TextUtils.isEmpty(Tools.getUserId(context))) {
                    jsonObject.put("accountId", Tools.getUserId(context));
                }
            } catch (Exception ignored) {
            }

            // The second argument is one of two fixed strings, chosen by GooglePay.cnServer and
            // passed through NetWorkHelper.log1. Upload flags change only in OrderUploadListener,
            // never here.
            NetWorkHelper.makeHttpPostRequest(context, NetWorkHelper.log1(!GooglePay.cnServer ? "gXOFIWoPm5vgE7NQlTX4rmamDyIoLOmiuw+JfuIeyCNYi3+cJdYh6uhicPz9NKYs2vGHAinEzMk=" : "bnrjQH6ghTwVYYwOJZxlB1rhrWzHNzvyYbeW2Yn2ZCjFAtaeXDOloTH37xqj9hjcT0aFcUnfnr+N9P0b"), jsonObject, new OrderUploadListener(orders));
        }

    }

    /**
     * Returns the new order, or null when the JSON cannot be parsed, has no purchaseTime, or
     * matches an order already stored with that purchase time. PurchaseUpdateListener relies on
     * that null to avoid reporting or uploading the same purchase twice.
     */
    static synchronized Order addOrder(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Order order = new Order().parse(jsonObject).setStatus(0).setUploaded(false);
            if (!ordersByPurchaseTime.containsKey(order.purchaseTime)) {
                ordersByPurchaseTime.put(order.purchaseTime, order);
                saveOrders();
                return order;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null entries are skipped, and the file is rewritten once after all flags are set.
     */
    static synchronized void markUploaded(ArrayList<Order> orders) {
        for(int index = 0; index < orders.size(); ++index) {
            Order order = orders.get(index);
            if (order != null) {
                try {
                    order.setUploaded(true);
                } catch (Exception ignored) {
                }
            }
        }

        saveOrders();
    }

    /**
     * An unknown purchase time is ignored and nothing is saved.
     */
    public static synchronized void markConsumed(String purchaseTime) {
        Order order = ordersByPurchaseTime.get(purchaseTime);
        if (order != null) {
            try {
                order.setStatus(1);
            } catch (Exception ignored) {
            }

            saveOrders();
        }
    }

    /**
     * Returns true only for a stored order with status 1. As a side effect, an unknown purchase is
     * added with status 0, so a repeat call with the same JSON finds it but still returns false
     * until markConsumed runs. Unparsable JSON returns false.
     */
    public static synchronized boolean isOrderCompleted(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String purchaseTime = jsonObject.getString("purchaseTime");
            Order order = ordersByPurchaseTime.get(purchaseTime);
            if (order != null) {
                if (order.status == 1) {
                    return true;
                }
            } else {
                addOrder(json);
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean inspect(String key) {
        // A null or empty key gives false without a lookup.
        if (TextUtils.isEmpty(key)) {
            return false;
        } else {
            return ordersByPurchaseTime.containsKey(key);
        }
    }

    /**
     * Writes the whole map each time, replacing the file contents; errors are swallowed, so
     * callers get no signal that a save failed.
     */
    private static void saveOrders() {
        try {
            JSONArray jsonArray = new JSONArray();
            Iterator<Order> orders = ordersByPurchaseTime.values().iterator();

            while(orders.hasNext()) {
                Order order = orders.next();
                jsonArray.put(order.json);
            }

            FileHelper.writeFile(storageDir + "/l.dat", jsonArray.toString());
        } catch (Exception ignored) {
        }

    }

    /**
     * Scans every order, because the map is keyed by purchase time rather than token. Each order
     * whose purchaseToken matches is flagged, an order without that field is logged and skipped,
     * and the file is saved even when nothing matched.
     */
    public static void markAcknowledged(String purchaseToken) {
        Iterator<Order> orders = ordersByPurchaseTime.values().iterator();

        while(orders.hasNext()) {
            Order order = orders.next();

            try {
                if (purchaseToken.equals(order.json.getString("purchaseToken"))) {
                    order.json.put("acknowledged", true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        saveOrders();
    }

    public static Order getOrder(long purchaseTime) {
        // Converts the number to the same decimal string used as the map key; for example,
        // 1600000000000 looks up "1600000000000".
        return ordersByPurchaseTime.get(String.valueOf(purchaseTime));
    }

    public static int getPurchaseCount(Context context) {
        SharedPreferencesUtils preferences = new SharedPreferencesUtils(context, "user");
        // Reads the counter from the user preferences file and returns 0 when it is unset.
        return preferences.get("sdk_purchase_count", 0);
    }

    /**
     * Returns the purchase JSON with a developerPayload field added. The payload holds the shop
     * item id, name, consumable flag, store group, purchase time, USD and local prices as floats,
     * product id and local currency. With a null product, or on any parse or conversion failure,
     * the input JSON is returned unchanged.
     */
    public static String attachProductInfo(Product product, String json, SkuDetails skuDetails) {
        if (product == null) {
            return json;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                long time = jsonObject.getLong("purchaseTime");
                JSONObject developerPayload = new JSONObject();
                developerPayload.put("shopItemId", product.getShopItemId());
                developerPayload.put("name", product.getName());
                developerPayload.put("consumable", product.getConsumable());
                developerPayload.put("group", ProductStore.getGroup());
                developerPayload.put("time", time);
                // Each price is converted through BigDecimal to a float; a value BigDecimal
                // rejects throws, and the method falls back to the unchanged JSON.
                float itemRevenue = new BigDecimal(product.getPriceUsd()).floatValue();
                developerPayload.put("itemRevenue", Float.valueOf(itemRevenue));
                float itemPrice = new BigDecimal(product.getLocalPrice(skuDetails)).floatValue();
                developerPayload.put("itemPrice", Float.valueOf(itemPrice));
                developerPayload.put("productId", product.getProductId());
                String currency = product.getLocalPriceCode(skuDetails);
                developerPayload.put("currency", currency);
                // developerPayload is stored as a JSON string rather than a nested object, so
                // readers must parse it a second time.
                jsonObject.put("developerPayload", developerPayload.toString());
                return jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return json;
            }
        }
    }
}
