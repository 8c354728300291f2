/*
 * Updates GooglePay's static flags when the billing connection finishes setting up or drops. When
 * setup finishes, the connecting flag is cleared. If a start was pending, the result is logged and
 * subscription support is probed, and then any queued product request is run. When the connection
 * drops, the consume flag is set, which makes RequestProductsCallback retry the connection later.
 */
package com.google.vending;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.framework.pay.GooglePay;

public final class BillingStateListener implements BillingClientStateListener {
    final GooglePay pay;

    public BillingStateListener(GooglePay pay) {
        this.pay = pay;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        GooglePay.clearInitConnecting();
        if (GooglePay.isStartPending()) {
            GooglePay.clearStartPending();
            GooglePay.setConsumeFlag(false);

            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                GooglePay.reportEvent("init_google","success");
                // Subscription support starts as false and becomes true only if the feature check
                // returns OK; an exception from the check leaves it false.
                GooglePay.setSubsSupported(pay, false);
                try {
                    BillingResult featureResult = GooglePay.getBillingClient(pay).isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                    if (featureResult.getResponseCode() == BillingResponseCode.OK) {
                        GooglePay.setSubsSupported(pay, true);
                    }
                } catch (Exception ignored) {}

            } else {
                GooglePay.reportEvent("init_google","failed:" + billingResult.getResponseCode());
            }
        }

        // Runs whether or not setup succeeded, so a queued product request still starts its query.
        if (GooglePay.isPendingRequest()) {
            GooglePay.clearPendingRequest();
            GooglePay.reportEvent("request_google","2.2");
            GooglePay.queryInitialProducts();
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
        GooglePay.clearInitConnecting();
        if (GooglePay.isConnectionPending()) {
            GooglePay.clearConnectionPending();
            // The flag is set only when a context exists; once set, RequestProductsCallback counts
            // its calls and reconnects.
            if (!GooglePay.getConsumeFlag() && GooglePay.getContext() != null) {
                GooglePay.setConsumeFlag(true);
            }
            GooglePay.reportEvent("init_google","disconnected");
        }
    }
}
