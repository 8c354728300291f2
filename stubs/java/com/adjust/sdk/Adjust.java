// Stand-in for the Adjust SDK (attribution): each tracked event is kept, in order, and logged.
package com.adjust.sdk;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    public static final List<AdjustEvent> tracked = new CopyOnWriteArrayList<>();

    /**
     * The event is only kept and logged here; the Adjust SDK sends it on to Adjust's servers.
     */
    public static void trackEvent(AdjustEvent event) {
        tracked.add(event);
        Log.d("Adjust", event.token + " " + event.revenue + " " + event.currency);
    }
}
