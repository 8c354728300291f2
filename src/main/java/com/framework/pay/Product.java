/*
 * Holds one shop item's fixed settings plus a changeable scene. It derives from its strings
 * whether the item is consumable or a subscription, and it builds an analytics Bundle. In that
 * Bundle the price and currency come from Play's SkuDetails when they are given, and from the
 * stored USD price otherwise.
 */
package com.framework.pay;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

/**
 * One shop item of the game's configuration, bound to its Google Play product id (payId).
 */
public class Product {
    private final String name;
    private final String shopItemId;
    private final String payId;
    private final String consumable;
    private final double price;
    private String scene = "";

    public Product(String name, String shopItemId, String payId, String consumable, double price) {
        this.name = name;
        this.shopItemId = shopItemId;
        this.payId = payId;
        this.consumable = consumable;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public String getShopItemId() {
        return shopItemId;
    }

    public String getProductId() {
        return payId;
    }

    public String getConsumable() {
        return consumable;
    }

    public boolean isConsumable() {
        // Only the exact strings "true" and "1" count. "false", "0", null or any other text mean
        // not consumable.
        return "true".equals(consumable) || "1".equals(consumable);
    }

    // 订阅商品的payId都带有auto_sub
    public boolean isSubProduct() {
        // A null payId is never a subscription.
        return payId != null && payId.contains("auto_sub");
    }

    public double getPriceUsd() {
        return price;
    }

    public double getLocalPrice(SkuDetails skuDetails) {
        // Play gives prices in micros, millionths of the currency unit, so 1790000 becomes 1.79.
        // With no details the stored USD price is returned instead.
        return skuDetails == null ? price : skuDetails.getPriceAmountMicros() / 1000000.0;
    }

    public String getLocalPriceCode(SkuDetails skuDetails) {
        // Pairs with getLocalPrice: with no details the currency is USD, to match the stored
        // price.
        return skuDetails == null ? "USD" : skuDetails.getPriceCurrencyCode();
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public Bundle getBaseBundle(SkuDetails skuDetails) {
        Bundle bundle = new Bundle();
        bundle.putString("shopItemId", shopItemId);
        bundle.putString("name", name);
        bundle.putString("productId", payId);
        bundle.putString("consumable", consumable);
        bundle.putDouble("price_usd", price);
        // Both the USD price and the local price are written, so a null skuDetails gives equal
        // values in USD.
        bundle.putDouble("local_price", getLocalPrice(skuDetails));
        bundle.putString("currency", getLocalPriceCode(skuDetails));
        // scene is "" until setScene is called, so the key is always present.
        bundle.putString("scene", scene);
        return bundle;
    }
}
