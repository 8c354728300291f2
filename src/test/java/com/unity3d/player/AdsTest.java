/*
 * Robolectric tests of AdsBridge as the game calls it, against one MainActivity started on first
 * use and kept static. Because of that, the name-ordered methods a_ to e_ share the ad state, the
 * analytics event list and the Adjust list. Impressions are read from AnalyticsControl.events as
 * tf_impression_ad_fba payloads. The running revenue total is checked through the
 * sdk_impression_ad_0_1_fba event and the Adjust revenue entry.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adControler.model.DDAd;
import com.adControler.view.DDAdView;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.plugin.analytics.AnalyticsControl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

/** The game's ad calls, in one run of the program started once. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdsTest {
    private static MainActivity activity;
    private static final AdsBridge ads = AdsBridge.getInstance();

    @Before
    public void start() {
        // Only the first test starts the game; later tests reuse its activity.
        if (activity == null) {
            activity = GameHost.startGame().get();
        }
    }

    private static long count(String name) {
        return AnalyticsControl.events.stream().filter(e -> e.name.equals(name)).count();
    }

    /** The value of the nth (from 0) impression event, once it has arrived. */
    private static double impression(int n) throws Exception {
        // Waits until more than n impression events exist, then reads the value field from the
        // JSON payload of the nth one.
        GameHost.await(AnalyticsControl.events, 0, e -> count("tf_impression_ad_fba") > n);
        return new JSONObject((String) AnalyticsControl.events.stream()
                .filter(e -> e.name.equals("tf_impression_ad_fba")).skip(n).findFirst().get().payload).getDouble("value");
    }

    @Test
    public void a_impressionsSendRevenueAndEachTenthOfADollarInTotal() throws Exception {
        // The banner shown at the start is the first impression of 0.04.
        assertEquals(0.04, impression(0), 1e-9);
        ads.ShowRewardVideo("");
        assertEquals(0.04, impression(1), 1e-9);
        // Two impressions total 0.08, still under 0.1, so no total event is sent yet.
        assertEquals(0, count("sdk_impression_ad_0_1_fba"));
        ads.ShowInterstitialADWithScene("scene");
        assertEquals(0.04, impression(2), 1e-9);
        JSONObject total = new JSONObject((String) GameHost.awaitEvent("sdk_impression_ad_0_1_fba", 0).payload);
        // The third 0.04 brings the total to 0.12, which passes 0.1 and is sent whole in USD.
        assertEquals(0.12, total.getDouble("value"), 1e-9);
        assertEquals("USD", total.getString("currency"));

        // The total starts again, and an impression reaching 0.1 by itself is sent at once.
        DDAd.setRevenue(0.1);
        ads.ShowRewardVideo("");
        assertEquals(0.1, impression(3), 1e-9);
        // An impression of 0.1 on its own gives the second total event.
        GameHost.await(AnalyticsControl.events, 0, e -> count("sdk_impression_ad_0_1_fba") == 2);
        // Revenue goes back to 0.04 for the tests that follow.
        DDAd.setRevenue(0.04);
        // Four impression entries plus two revenue entries make six in Adjust; the wait returns a
        // revenue entry once all six are there.
        AdjustEvent last = GameHost.await(Adjust.tracked, 0, e -> Adjust.tracked.size() == 6 && e.token.equals("ADJUST_TOKEN_REVENUE_0_1"));
        assertEquals(0.12, last.revenue, 1e-9);
        assertEquals(4, Adjust.tracked.stream().filter(e -> e.token.equals("ADJUST_TOKEN_IMPRESSION")).count());
    }

    @Test
    public void b_rewardVideoRewardsTheGameAndLoadsTheNext() {
        assertTrue(ads.isRewardVideoReady());
        // Messages already received are skipped, so only a reward message from this show counts.
        int from = UnityPlayer.messages.size();
        ads.ShowRewardVideo("");
        GameHost.await("OnRewaredVideoComplete", from);
        // Another reward video is ready after the first is shown.
        assertTrue(ads.isRewardVideoReady());
    }

    @Test
    public void c_interstitialShowsAndLoadsTheNext() throws Exception {
        assertTrue(ads.isInterstitialReady());
        long shown = count("tf_impression_ad_fba");
        assertTrue(ads.ShowInterstitialADWithScene("scene"));
        // Waits for the impression that follows those already counted, which is the
        // interstitial's.
        impression((int) shown);
        assertTrue(ads.isInterstitialReady());
    }

    @Test
    public void d_bannerIsLoadedOverTheGameAndHidden() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The game view comes first, and the banner container added in onCreate comes second.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        RelativeLayout container = (RelativeLayout) content.getChildAt(1);
        DDAdView banner = (DDAdView) container.getChildAt(0);
        // The banner is loaded but stays GONE, with auto refresh off.
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(banner.isAutoRefreshing());
    }

    @Test
    public void e_idfaIsTheAdvertisingIdOnceLookedUp() throws Exception {
        String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        // GetIdfa is empty until the background lookup finishes, so the test polls every 20 ms for
        // up to 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (ads.GetIdfa().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(id, ads.GetIdfa());
    }
}
