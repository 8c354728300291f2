/*
 * Checks the preconditions for a purchase before starting it: the billing client is ready,
 * subscriptions are supported when the product is a subscription, and a network is available. Each
 * failed check reports the fail code with a reason and stops. Only when all checks pass is
 * GooglePay.purchaseProduct called.
 */
package com.google.vending;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.billingclient.api.BillingClient;
import com.framework.pay.GooglePay;
import com.framework.pay.Product;

public final class LaunchPurchaseTask implements Runnable {
    final GooglePay pay;
    final Product product;

    public LaunchPurchaseTask(GooglePay pay, Product product) {
        this.pay = pay;
        this.product = product;
    }

    @Override
    public final void run() {
        BillingClient client = GooglePay.getBillingClient(this.pay);
        if (!client.isReady()) {
            // A client that is not ready triggers a reconnect, but this attempt still fails, so
            // the purchase must be started again after the connection is up.
            GooglePay.connectBilling(this.pay);
            GooglePay.reportResult(this.pay, GooglePay.getFailCode(),"not connect pay");
            return;
        }
        GooglePay.reportEvent("step","4");
        if (this.product.isSubProduct() && !GooglePay.isSubsSupported(this.pay)) {
            GooglePay.reportResult(this.pay, GooglePay.getFailCode(),"not support Sub");
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) GooglePay.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager is reported the same way as having no network.
        if (manager == null) {
            GooglePay.reportResult(this.pay, GooglePay.getFailCode(),"no network");
            return;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            GooglePay.reportEvent("step","5");
            GooglePay.purchaseProduct(this.pay, this.product);
        } else {
            GooglePay.reportResult(this.pay, GooglePay.getFailCode(),"no network");
        }
    }
}
