/*
 * Handles the Play Billing reply to an acknowledge request. When the reply is OK, OrderManager
 * flags each stored order whose JSON holds the same purchase token as acknowledged, then rewrites
 * the order file.
 */
package com.google.vending;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.framework.pay.GooglePay;

public final class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    final GooglePay pay;
    final String purchaseToken;

    public AcknowledgeListener(GooglePay pay, String purchaseToken) {
        this.pay = pay;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult result) {
        if (result.getResponseCode() == BillingResponseCode.OK) {
            OrderManager.markAcknowledged(this.purchaseToken);
        }
    }
}
