// Stand-in for the ad SDK's SdkInitializationListener.
package com.adControler.listener;

public interface SdkInitializationListener {
    void onSdkInitialized();
}
