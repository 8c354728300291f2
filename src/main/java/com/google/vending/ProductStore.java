/*
 * Static cache of the app's products, keyed by shop item id, and of Play SKU details, keyed by
 * SKU. It also keeps a server configuration string in memory and in a file in the app's files
 * directory. init must run before any other method, because it creates both maps and stores the
 * context the file methods use. destroy nulls the maps, so later calls fail until init runs again.
 */
package com.google.vending;

import android.content.Context;

import com.android.billingclient.api.SkuDetails;
import com.framework.pay.Product;
import com.calbetor.lib.base.FileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProductStore {
    public static Map<String, Product> products;
    protected static Map<String, SkuDetails> skuDetails;
    private static String localData = "";
    /**
     * Defaults to "-1"; getGroup supplies it to the developerPayload of each order.
     */
    public static String group = "-1";

    private static Context mContext;

    public static void init(Context context) {
        products = new HashMap<>();
        skuDetails = new HashMap<>();
        localData = "";
        mContext = context;
    }

    /**
     * A null list or null entry is skipped. A detail whose SKU is already cached replaces the old
     * one, so repeated queries refresh the map instead of growing it.
     */
    protected static void cacheSkuDetails(List<SkuDetails> list) {
        if (list == null) {
            return;
        }
        for (int index=0; index < list.size(); ++index) {
            SkuDetails googleSkuDetail = list.get(index);
            if (googleSkuDetail != null) {
                skuDetails.put(googleSkuDetail.getSku(), googleSkuDetail);
            }
        }
    }

    /**
     * Follows the same rules as cacheSkuDetails, but is keyed by shop item id.
     */
    public static void cacheProducts(List<Product> list) {
        if (list == null) {
            return;
        }
        for (int index=0; index < list.size(); ++index) {
            Product product = list.get(index);
            if (product != null) {
                products.put(product.getShopItemId(), product);
            }
        }
    }

    /**
     * The ids come out in HashMap iteration order, not in the order the products were cached; they
     * feed the in-app SKU query, as getSubProductIds feeds the subscription query.
     */
    public static List<String> getInAppProductIds() {
        ArrayList<String> productIds = new ArrayList<>();
        Iterator<Product> productIterator = products.values().iterator();
        while (productIterator.hasNext()) {
            Product product = productIterator.next();
            if (!product.isSubProduct()) {
                productIds.add(product.getProductId());
            }
        }
        return productIds;
    }

    protected static List<String> getSubProductIds() {
        ArrayList<String> productIds = new ArrayList<>();
        Iterator<Product> productIterator = products.values().iterator();
        while (productIterator.hasNext()) {
            Product product = productIterator.next();
            if (product.isSubProduct()) {
                productIds.add(product.getProductId());
            }
        }
        return productIds;
    }

    /**
     * Stays empty after init until saveLocalData or loadLocalData sets it.
     */
    public static String getLocalData() {
        return localData;
    }

    static void loadLocalData() {
        localData = FileHelper.readFile(mContext.getFilesDir().getPath() + "/2.dat");
    }

    public static String getGoogleLocalData() {
        // Rebuilds a JSON array from each cached detail's original JSON; an entry that fails to
        // parse is left out.
        JSONArray jsonArray = new JSONArray();
        Iterator<SkuDetails> skuDetailIterator = skuDetails.values().iterator();
        while (skuDetailIterator.hasNext()) {
            SkuDetails skuDetail = skuDetailIterator.next();

            try {
                JSONObject jsonObject = new JSONObject(skuDetail.getOriginalJson());
                jsonArray.put(jsonObject);
            } catch (Exception ignored) {}
        }
        return jsonArray.toString();
    }

    static void saveLocalData(String data) {
        localData = data;
        FileHelper.writeFile(mContext.getFilesDir().getPath() + "/2.dat", localData);
    }

    protected static String getGroup() {
        return group;
    }

    public static void destroy() {
        if (products != null) {
            products.clear();
            products = null;
        }

        if (skuDetails != null) {
            skuDetails.clear();
            skuDetails = null;
        }
    }

    public static Product getProduct(String shopItemId) {
        return products.get(shopItemId);
    }

    /**
     * Linear scan comparing Play product ids, not shop item ids; returns the first match or null.
     */
    public static Product findProductById(String productId) {
        Iterator<Product> productIterator = products.values().iterator();

        while(productIterator.hasNext()) {
            Product product = productIterator.next();
            if (productId.equals(product.getProductId())) {
                return product;
            }
        }

        return null;
    }

    /**
     * The map is keyed by getSku, so this lookup expects a Play product id, not a shop item id.
     */
    public static SkuDetails getSkuDetails(String productId) {
        return skuDetails.get(productId);
    }
}
