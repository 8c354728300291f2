// Stand-in for the ad SDK's banner view: a plain view that refreshes its ad until stopped.
package com.adControler.view;

import android.content.Context;
import android.view.View;

public class DDAdView extends View {
    private boolean autoRefresh = true;

    DDAdView(Context context) {
        super(context);
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public boolean isAutoRefreshing() {
        return autoRefresh;
    }
}
