/*
 * Callbacks from the payment code: purchase success, failure or cancel, the requested product
 * list, and whether the server config arrived.
 */
package com.framework.pay;

import java.util.ArrayList;

public interface OnPayListener {
    void onPaySuccess(String purchaseData);

    void onPayFailed(String message);

    void onPayCancel();

    void onRequestProducts(ArrayList productInfos);

    void onSeverConfigDataFailed(String serverCache, String failRet);

    void onSeverConfigDataSuccess(String serverConfigJson);
}
