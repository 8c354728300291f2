// Stand-in for the maker's analytics SDK: each event it is sent and each property it is set is
// kept, in order, with its payload, and logged. Its install is attributed as organic.
package com.plugin.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnalyticsControl {
    /** One call: the event's (or property's) name and payload. */
    public static final class Event {
        public final String name;
        public final Object payload;

        Event(String name, Object payload) {
            this.name = name;
            this.payload = payload;
        }
    }

    public static final List<Event> events = new CopyOnWriteArrayList<>();

    public static void init(Context context, AFAttributionANDDeepLinkListener listener) {
        Map<String, Object> conversion = new HashMap<>();
        conversion.put("af_status", "Organic");
        listener.onConversionDataSuccess("", "", conversion);
    }

    private static void keep(String kind, String name, Object payload) {
        events.add(new Event(name, payload));
        Log.d("AnalyticsControl", kind + " " + name + " " + payload);
    }

    public static void sendEvent(String name, String json) {
        keep("event", name, json);
    }

    public static void sendThinkingDataEvent(String name, Bundle bundle) {
        keep("td", name, bundle);
    }

    public static void sendFirebaseEvent(String name, Bundle bundle) {
        keep("firebase", name, bundle);
    }

    public static void sendFacebookEvent(String name, Bundle bundle) {
        keep("facebook", name, bundle);
    }

    public static void sendAdRevenueEvent(String name, String adType, String json) {
        keep("ad_revenue", name, json);
    }

    public static void sendAdjustEvent(String name, String json) {
        keep("adjust", name, json);
    }

    public static void sendPurchaseEvent(Context context, String token, double value, String currency, Map<String, String> params) {
        keep("purchase", token, value + " " + currency);
    }

    public static void setUserProperties(Context context, JSONObject properties) {
        keep("user_properties", "user_properties", properties.toString());
    }

    public static void setTDPublicEventProperties(Context context, String json) {
        keep("public_properties", "td_public_properties", json);
    }

    public static String getUserId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        String id = preferences.getString("distinct_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("distinct_id", id).apply();
        }
        return id;
    }

    public static String getUserDistinctId(Context context) {
        return getUserId(context);
    }
}
