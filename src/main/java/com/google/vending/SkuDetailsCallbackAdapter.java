/*
 * Adapts the Play Billing SKU details listener to GooglePay's callback shape, passing on the list
 * and only the response code. A null list becomes an empty one, so callbacks such as
 * InAppSkuListener and SingleSkuListener receive a non-null list from this adapter to check or
 * iterate.
 */
package com.google.vending;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.framework.pay.GooglePay;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsCallbackAdapter implements SkuDetailsResponseListener {
    final GooglePay pay;
    final GooglePay.SkuDetailsCallback callback;

    public SkuDetailsCallbackAdapter(GooglePay pay, GooglePay.SkuDetailsCallback callback) {
        this.pay = pay;
        this.callback = callback;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        int responseCode = billingResult.getResponseCode();
        this.callback.onSkuDetails(list, responseCode);
    }
}
