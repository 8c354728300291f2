/*
 * On an OK consume reply from Play Billing, flags the stored orders that share the returned
 * purchase token as acknowledged, through the same OrderManager call that AcknowledgeListener
 * uses.
 */
package com.google.vending;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.framework.pay.GooglePay;

public final class ConsumeListener implements ConsumeResponseListener {
    final GooglePay pay;

    public ConsumeListener(GooglePay pay) {
        this.pay = pay;
    }

    @Override
    public final void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            OrderManager.markAcknowledged(purchaseToken);
        }
    }
}
