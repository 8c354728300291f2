/*
 * Periodic callback that times out product requests and retries billing connections. While a
 * request is open, each call raises a query counter. When the counter passes GooglePay's limit,
 * the request ends and whatever SKU details are cached are returned. While the consume flag is
 * set, a second counter triggers a reconnect once it passes 10, then starts again.
 */
package com.google.vending;

import com.android.billingclient.api.SkuDetails;
import com.framework.pay.GooglePay;
import com.calbetor.lib.base.OnCallBackListener;

import java.util.ArrayList;
import java.util.Iterator;

public final class RequestProductsCallback implements OnCallBackListener{


    @Override
    public final void onCallBack(String s) {
        if (GooglePay.isRequesting())
        {
            GooglePay.nextQueryCount();
            // With a limit of 3, for example, the call that raises the count to 4 is the one that
            // times out.
            if (GooglePay.getQueryCount() > GooglePay.getLimit()) {

                GooglePay.reportEvent("request_google","6.1");
                GooglePay.clearRequesting();
                GooglePay.resetQueryCount();

                if (GooglePay.getPayListener(GooglePay.getInstance()) != null) {
                    ArrayList<String> localList = new ArrayList<>();
                    Iterator<SkuDetails> skuDetailIterator = ProductStore.skuDetails.values().iterator();
                    while (skuDetailIterator.hasNext()) {
                        SkuDetails skuDetail = skuDetailIterator.next();
                        localList.add(skuDetail.getOriginalJson());
                    }
                    GooglePay.getPayListener(GooglePay.getInstance()).onRequestProducts(localList);
                }
            }
        }

        if (GooglePay.getConsumeFlag())
        {
            GooglePay.nextConsumeCount();
            if (GooglePay.getConsumeCount() > 10)
            {
                GooglePay.resetConsumeCount();
                GooglePay.connectBilling(GooglePay.getInstance());
            }
        }
        else
        {
            // Clearing the flag also resets the count, so a later disconnect starts counting from
            // zero.
            GooglePay.resetConsumeCount();
        }
    }
}
