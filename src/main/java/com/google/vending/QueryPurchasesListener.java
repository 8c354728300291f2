/*
 * Reduces a purchases query result to the purchases in the PURCHASED state and passes them, with
 * the tag given at construction, to the caller's listener. The listener is called only when the
 * query returns OK with a non-null list. For any other result it is never called, so callers
 * should not wait on it.
 */
package com.google.vending;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.framework.pay.GooglePay;
import com.framework.pay.TPPurchasesResponseListener;

import java.util.ArrayList;
import java.util.List;

public final class QueryPurchasesListener implements PurchasesResponseListener {
    final GooglePay pay;
    final TPPurchasesResponseListener listener;
    final String tag;

    public QueryPurchasesListener(GooglePay pay, TPPurchasesResponseListener listener, String tag) {
        this.pay = pay;
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK && list != null) {
            List<Purchase> purchased = new ArrayList<>();
            for(int index = 0; index < list.size(); ++index) {
                Purchase purchase = list.get(index);
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    purchased.add(purchase);
                }
            }

            // An OK result with no purchased items still calls back, with an empty list.
            this.listener.onTPQueryPurchasesResponse(purchased, this.tag);
        }
    }
}
