/*
 * Handles purchase results from Play Billing. For each purchased item, it finds the matching
 * product, adds product details to the purchase JSON, stores the result as a new order and reports
 * success. Pending and other states are reported without being stored. New orders from one
 * callback are uploaded together, while a cancel or error result gives a single cancel or fail
 * report.
 */
package com.google.vending;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.framework.pay.GooglePay;
import com.framework.pay.Product;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class PurchaseUpdateListener implements PurchasesUpdatedListener {
    final GooglePay pay;

    public PurchaseUpdateListener(GooglePay pay) {
        this.pay = pay;
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK && list != null) {
            // Holds only orders added in this callback; purchases already stored are left out, so
            // they are not reported or uploaded twice.
            ArrayList<Order> orderList = new ArrayList<>(1);

            for(int index = 0; index < list.size(); ++index) {
                Purchase purchase = list.get(index);
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    GooglePay.reportEvent("step","8");
                    String json = purchase.getOriginalJson();
                    Product product = null;
                    try {
                        JSONObject purchaseJson = new JSONObject(json);
                        String productId = purchaseJson.getString("productId");
                        // The product is looked up first in GooglePay's products map and then in
                        // ProductStore, in both cases by Play product id.
                        Iterator<String> products = GooglePay.getProducts().keySet().iterator();

                        while(products.hasNext()) {
                            String shopItemId = products.next();
                            Product candidate = GooglePay.getProducts().get(shopItemId);
                            if (productId.equals(candidate.getProductId())) {
                                product = candidate;
                                break;
                            }
                        }

                        if (product == null) {
                            product = ProductStore.findProductById(productId);
                        }

                        if (product != null) {
                            // A matched product is removed from GooglePay's products map once its
                            // purchase arrives.
                            if (GooglePay.getProducts().containsKey(product.getShopItemId())) {
                                GooglePay.getProducts().remove(product.getShopItemId());
                            }

                            json = OrderManager.attachProductInfo(product, json, ProductStore.getSkuDetails(product.getProductId()));
                        }
                    } catch (Exception ignored) {}

                    // addOrder returns null for a purchase time already stored, and then nothing
                    // is reported or uploaded for this purchase.
                    Order order = OrderManager.addOrder(json);
                    if (order != null) {
                        orderList.add(order);
                        GooglePay.reportResult(GooglePay.getInstance(), GooglePay.getSuccessCode(), json);
                        // product can still be null here when neither lookup found a match.
                        GooglePay.recordPurchaseSuccess(product);
                    }
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    // A pending purchase is reported with the unknown code and its order id, and
                    // no order is stored for it.
                    GooglePay.reportResult(GooglePay.getInstance(), GooglePay.getUnknownCode(), "PendingOrderId:" + purchase.getOrderId());
                } else {
                    GooglePay.reportResult(GooglePay.getInstance(), GooglePay.getFailCode(), "code:UNSPECIFIED_STATE");
                }
            }

            if (orderList.size() > 0) {
                OrderManager.uploadOrders(GooglePay.getContext(), orderList);
            }

        } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            GooglePay.reportResult(GooglePay.getInstance(), GooglePay.getCancelCode(), "code:" + billingResult.getDebugMessage());

        } else {
            GooglePay.reportResult(GooglePay.getInstance(), GooglePay.getFailCode(), "pay_code:" + billingResult.getResponseCode());
        }
    }
}
