/*
 * Robolectric tests of AnalyticsBridge and AttributionBridge, with the game started once through a
 * static flag and the shared event list cleared before each test. Events are checked by name in
 * AnalyticsControl.events. The tests cover typed event points, AEO events, user and public
 * properties, and Adjust events, as well as the campaign type and the g_get_compaign reports that
 * follow conversion data.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.plugin.analytics.AFAttributionANDDeepLinkListener;
import com.plugin.analytics.AnalyticsControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The game's analytics calls and the install's attribution, with the program started once. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static boolean started;
    private final AnalyticsBridge analytics = AnalyticsBridge.getInstance();

    @Before
    public void start() {
        if (!started) {
            started = true;
            GameHost.startGame();
        }
        // Clearing the list before each test lets counts and indexes start from zero.
        AnalyticsControl.events.clear();
    }

    private static List<Object> sent(String name) {
        return AnalyticsControl.events.stream().filter(e -> e.name.equals(name)).map(e -> e.payload).collect(Collectors.toList());
    }

    @Test
    public void eventPointsGoToFirebaseWithTypedValuesAndAeoEventsToFacebookToo() {
        // Numbers become int or long by size, here 3 and 12345678901, strings stay strings, and
        // null values are left out.
        analytics.sendEventPoint("level_up", "{\"level\":3,\"coins\":12345678901,\"mode\":\"hard\",\"skip\":null}");
        List<Object> sent = sent("level_up");
        assertEquals(1, sent.size());
        Bundle bundle = (Bundle) sent.get(0);
        assertEquals(3, bundle.getInt("level"));
        assertEquals(12345678901L, bundle.getLong("coins"));
        assertEquals("hard", bundle.getString("mode"));
        assertFalse(bundle.containsKey("skip"));

        analytics.sendAeoEvent("purchase_aeo", "{\"value\":1}");
        // An AEO event is recorded twice under its name, once for each place it is sent.
        assertEquals(2, sent("purchase_aeo").size());

        // An empty or null JSON string sends nothing.
        analytics.sendEventPoint("empty", "");
        analytics.sendAeoEvent("empty", null);
        assertTrue(sent("empty").isEmpty());
    }

    @Test
    public void signedOnlyEventsAreRefusedWithoutTheSignature() {
        analytics.sendThinkingDataEvent("td_only", "{\"a\":1}");
        analytics.SendPurchaseEvent("not a number", "USD");
        // Neither call records any event.
        assertTrue(AnalyticsControl.events.isEmpty());
    }

    @Test
    public void propertiesAndAdjustEventsArePassedOn() {
        analytics.setUserProperty("{\"vip\":true}");
        // Text that is not JSON is dropped, so only the first property is recorded.
        analytics.setUserProperty("not json");
        assertEquals(List.of("{\"vip\":true}"), sent("user_properties"));

        analytics.sendAdjustEvent("tutorial_done", "{\"step\":5}");
        assertEquals(List.of("{\"step\":5}"), sent("tutorial_done"));

        analytics.SetTDPublicEventProperties("{\"channel\":\"a\"}");
        AdsBridge.getInstance().SetTDPublicEventProperties("{\"channel\":\"b\"}");
        // Both bridges record under the same event name, in call order.
        assertEquals(List.of("{\"channel\":\"a\"}", "{\"channel\":\"b\"}"), sent("td_public_properties"));
    }

    private static int campaign(String name, String mediaSource) {
        // A fresh bridge for each call, so earlier conversions don't change the result.
        AttributionBridge attribution = new AttributionBridge();
        attribution.getAttributionListener().onConversionDataSuccess("1", name, Map.of("media_source", mediaSource));
        return attribution.getCompType();
    }

    @Test
    public void campaignTypeFollowsTheConversionData() {
        // A new bridge has type 0 until conversion data arrives.
        assertEquals(0, new AttributionBridge().getCompType());
        // The analytics SDK reported an organic install at the start.
        assertEquals(1, AdsBridge.getInstance().getCompaignType());
        AttributionBridge organic = new AttributionBridge();
        AFAttributionANDDeepLinkListener listener = organic.getAttributionListener();
        // An empty campaign name gives type 1 and sends no report.
        listener.onConversionDataSuccess("", "", null);
        assertEquals(1, organic.getCompType());
        assertTrue(sent("g_get_compaign").isEmpty());

        // test_aeo@purchase_1 with Facebook Ads, ROAS_week with unityads_int and uac2.5@PURCHASE
        // with googleadwords_int give 2. ROAS_week with Facebook Ads and installs with
        // googleadwords_int give 1.
        assertEquals(2, campaign("test_aeo@purchase_1", "Facebook Ads"));
        assertEquals(2, campaign("ROAS_week", "unityads_int"));
        assertEquals(2, campaign("uac2.5@PURCHASE", "googleadwords_int"));
        assertEquals(1, campaign("ROAS_week", "Facebook Ads"));
        assertEquals(1, campaign("installs", "googleadwords_int"));
        // A named campaign without a known media source stays Normal and is still reported.
        listener.onConversionDataSuccess("2", "ROAS_week", null);
        assertEquals(1, organic.getCompType());
        listener.onConversionDataSuccess("3", "installs", Map.of());
        assertEquals(1, organic.getCompType());
        // Seven reports: the five campaign() calls plus this listener's two named conversions,
        // with none from the empty name.
        assertEquals(7, sent("g_get_compaign").size());
        // Index 6 is the last report, from the installs conversion.
        assertEquals("installs", ((Bundle) sent("g_get_compaign").get(6)).getString("g_name"));
    }
}
