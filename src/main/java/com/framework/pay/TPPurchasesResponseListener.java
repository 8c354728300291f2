/*
 * Callback that receives the result of a purchase list query together with the caller's tag.
 */
package com.framework.pay;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface TPPurchasesResponseListener {
    void onTPQueryPurchasesResponse(List<Purchase> list, String tag);
}
