/*
 * First step of the product query chain. It caches the in-app SKU details, logs the step, then
 * queries subscription SKUs with a SubsSkuListener, which finishes the chain.
 */
package com.google.vending;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.SkuDetails;
import com.framework.pay.GooglePay;

import java.util.List;

public final class InAppSkuListener implements GooglePay.SkuDetailsCallback {
    @Override
    public final void onSkuDetails(List<SkuDetails> skuDetailsList, int responseCode) {
        ProductStore.cacheSkuDetails(skuDetailsList);
        GooglePay.reportEvent("request_google","4");

        if (responseCode != BillingResponseCode.OK) {
            GooglePay.reportEvent("request_google","4.1:"+responseCode);
        }

        // The subscription query runs even when the in-app query failed, so the caller still
        // receives a product list.
        GooglePay.querySkuDetails(GooglePay.getInstance(), ProductStore.getSubProductIds(), BillingClient.SkuType.SUBS, new SubsSkuListener(this));
    }
}
