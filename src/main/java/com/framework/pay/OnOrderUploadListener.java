/*
 * Callback told whether an order upload finished or failed.
 */
package com.framework.pay;

public interface OnOrderUploadListener {
    void onOrderUploaded();

    void onOrderUploadedFailed();
}
