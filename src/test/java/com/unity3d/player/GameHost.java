package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.calbetor.lib.base.FileHelper;
import com.example.game.GameServer;
import com.plugin.analytics.AnalyticsControl;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.function.Predicate;

/**
 * Does the hosts' part for the example and the tests: the game's server and store, Android's start
 * of MainActivity, and the wait for what the game receives.
 */
public final class GameHost {
    public static final String CONFIG = "stubs/products.json";

    /** Starts the stand-in server, points base.server at it and fills the store's catalogue. */
    public static GameServer startServer() throws Exception {
        GameServer server = GameServer.start(CONFIG);
        // The game finds the server through this system property; a test that changes it must put
        // it back for the tests that follow.
        System.setProperty("base.server", server.url());
        PlayStore.stock(FileHelper.readFile(CONFIG));
        return server;
    }

    public static ActivityController<MainActivity> startGame() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main thread until the game receives method (at index from or later); its message. */
    public static String await(String method, int from) {
        // Each message is {receiver, method, text}; only the method is matched and only the text
        // is returned.
        return await(UnityPlayer.messages, from, message -> message[1].equals(method))[2];
    }

    /** Runs the main thread until the analytics SDK gets event name (at index from or later). */
    public static AnalyticsControl.Event awaitEvent(String name, int from) {
        return await(AnalyticsControl.events, from, event -> event.name.equals(name));
    }

    /** Runs the main thread until an element of list (at index from or later) is found; that one. */
    public static <T> T await(List<T> list, int from, Predicate<T> found) {
        // Gives up after 10 s of wall time. Each pass scans again from index from, so the earliest
        // match is returned, not the newest.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Callbacks posted to the paused main looper run only when it is idled; sleeping alone
            // would never deliver them.
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = from; i < list.size(); i++) {
                if (found.test(list.get(i))) {
                    return list.get(i);
                }
            }
            try {
                // The pause gives background work, such as the server's HTTP answer, time to add
                // to the list between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("nothing arrived in time");
    }
}
