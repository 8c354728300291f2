/*
 * Last step of the product query chain that InAppSkuListener starts. It caches the subscription
 * SKU details and collects the original JSON of every cached detail, both in-app and subscription.
 * It then ends the request state and delivers the list to the pay listener.
 */
package com.google.vending;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.SkuDetails;
import com.framework.pay.GooglePay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class SubsSkuListener implements GooglePay.SkuDetailsCallback {
    final InAppSkuListener parent;

    SubsSkuListener(InAppSkuListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onSkuDetails(List<SkuDetails> list, int responseCode) {
        GooglePay.reportEvent("request_google","5");
        if (responseCode != BillingResponseCode.OK) {
            GooglePay.reportEvent("request_google","5.1:" + responseCode);
        }
        // Runs even after a failed code; cacheSkuDetails ignores a null list, so the in-app
        // details cached earlier are still delivered.
        ProductStore.cacheSkuDetails(list);

        ArrayList<String> skuDetailsList = new ArrayList<>();
        Iterator<SkuDetails> skuDetailIterator = ProductStore.skuDetails.values().iterator();
        while (skuDetailIterator.hasNext()) {
            SkuDetails skuDetail = skuDetailIterator.next();
            skuDetailsList.add(skuDetail.getOriginalJson());
        }
        GooglePay.reportEvent("request_google","6");
        // Clearing the request flag and count stops RequestProductsCallback from also timing this
        // request out and delivering a second list.
        GooglePay.clearRequesting();
        GooglePay.resetQueryCount();
        if (GooglePay.getPayListener(GooglePay.getInstance()) != null) {
            GooglePay.getPayListener(GooglePay.getInstance()).onRequestProducts(skuDetailsList);
        }
    }
}
