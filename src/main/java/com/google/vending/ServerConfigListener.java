/*
 * Completes the server configuration request. On success, the response is stored in ProductStore,
 * in memory and on file, and passed to the pay listener. On failure, the last saved copy is loaded
 * and passed along with the error message, so the app can keep using the earlier configuration.
 */
package com.google.vending;

import com.framework.pay.GooglePay;
import com.calbetor.lib.base.NetWorkListener;

public final class ServerConfigListener implements NetWorkListener {
    @Override
    public final void onRequestSuccess(String s) {
        GooglePay.clearServerRequesting();
        GooglePay.reportEvent("request_server","success");
        ProductStore.saveLocalData(s);
        if (GooglePay.getPayListener(GooglePay.getInstance()) != null) {
            GooglePay.getPayListener(GooglePay.getInstance()).onSeverConfigDataSuccess(s);
        }
    }

    @Override
    public final void onRequestFailed(int i, String s) {
        GooglePay.clearServerRequesting();
        GooglePay.reportEvent("request_server","failed");
        ProductStore.loadLocalData();
        String localData = ProductStore.getLocalData();
        if (GooglePay.getPayListener(GooglePay.getInstance()) != null) {
            GooglePay.getPayListener(GooglePay.getInstance()).onSeverConfigDataFailed(localData, s);
        }
    }
}
