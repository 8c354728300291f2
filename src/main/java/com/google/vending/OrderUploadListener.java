/*
 * Completes an order upload. On success, the same Order list that was sent is marked uploaded and
 * saved, then the order listener is notified. On failure, the orders stay unuploaded, so a later
 * uploadPendingOrders sends them again, and the listener is told of the failure.
 */
package com.google.vending;

import com.framework.pay.GooglePay;
import com.calbetor.lib.base.NetWorkListener;

import java.util.ArrayList;

final class OrderUploadListener implements NetWorkListener {
    final ArrayList<Order> orders;

    OrderUploadListener(ArrayList<Order> orders) {
        this.orders = orders;
    }

    @Override
    public final void onRequestSuccess(String response) {
        OrderManager.markUploaded(this.orders);
        if (GooglePay.getOrderListener() != null) {
            GooglePay.getOrderListener().onOrderUploaded();
        }
    }

    @Override
    public final void onRequestFailed(int code, String message) {
        if (GooglePay.getOrderListener() != null) {
            GooglePay.getOrderListener().onOrderUploadedFailed();
        }
    }
}
