package com.calbetor.lib.base;

import android.os.Handler;
import android.os.Looper;

public class TimerTools {

    /**
     * Calls the listener about once a second on the main thread, for as long as the app runs.
     */
    public static void startTimer(final OnCallBackListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onCallBack("");
                // Reposting from inside run means each wait starts after the listener returns, so
                // ticks drift later by its run time.
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }
}
