// Stand-in for the ad SDK's AdControler: it is ready as soon as it is initialized.
package com.adControler;

import android.app.Activity;
import android.util.Log;

import com.adControler.listener.SdkInitializationListener;

public class AdControler {
    public static void setAppInfo(String storeUrl) {
        Log.d("AdControler", "app " + storeUrl);
    }

    public static void init(Activity activity, SdkInitializationListener listener) {
        listener.onSdkInitialized();
    }
}
