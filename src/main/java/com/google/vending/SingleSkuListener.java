/*
 * Receives SKU details for a single product that is about to be bought. With an OK code and a
 * non-empty list, it caches the details and launches the purchase using the first detail. An empty
 * list, or any other code, reports failure, and in the second case the code is prefixed to the
 * message.
 */
package com.google.vending;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.SkuDetails;
import com.framework.pay.GooglePay;
import com.framework.pay.Product;

import java.util.List;

public final class SingleSkuListener implements GooglePay.SkuDetailsCallback {
    final GooglePay pay;
    final Product product;

    public SingleSkuListener(GooglePay pay, Product product) {
        this.pay = pay;
        this.product = product;
    }

    @Override
    public final void onSkuDetails(List<SkuDetails> list, int retCode) {
        if (retCode == BillingResponseCode.OK) {
            if (list != null && list.size() > 0) {
                ProductStore.cacheSkuDetails(list);
                GooglePay.launchPurchase(this.pay, this.product, list.get(0));
            } else {
                GooglePay.reportResult(this.pay, GooglePay.getFailCode(),"no get googleSkuDetails");
            }
        } else {
            GooglePay.reportResult(this.pay, GooglePay.getFailCode(),retCode+":no get googleSkuDetails");
        }
    }
}
