/*
 * Static helpers for device and network facts: an install id kept in preferences, the Android id,
 * the wlan0 MAC, connectivity, the advertising id and the locale country. Most return at once.
 * requestAdvertisingId alone works on a new thread, and it fills the shared advertisingId field,
 * which stays empty until a lookup succeeds.
 */
package com.calbetor.lib.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.NetworkInterface;
import java.util.Locale;
import java.util.UUID;

public class Tools {
    /**
     * Written by the thread that requestAdvertisingId starts. It stays "" until a lookup succeeds
     * and is left unchanged when a lookup throws.
     */
    public static String advertisingId = "";

    /**
     * An id for this install: made on the first call and kept in SharedPreferences.
     */
    public static String getUserId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("tools", Context.MODE_PRIVATE);
        String userId = preferences.getString("user_id", "");
        // An empty value means no id has been saved yet. The new random UUID is saved with
        // apply(), so later calls return the same id.
        if (userId.isEmpty()) {
            userId = UUID.randomUUID().toString();
            preferences.edit().putString("user_id", userId).apply();
        }
        return userId;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The wlan0 hardware address, or the fixed address Android gives apps when it is hidden.
     */
    public static String getMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address != null) {
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    // Each byte becomes two lowercase hex digits, with a colon before every byte
                    // but the first. For example, bytes 0x0a and 0xff give 0a:ff, since %x treats
                    // a negative byte as unsigned.
                    sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        // Reached when wlan0 is absent, has no address, or the lookup throws.
        return "02:00:00:00:00:00";
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // False when there is no connectivity service, no active network, or the active network is
        // not connected.
        return info != null && info.isConnected();
    }

    /**
     * Looks the advertising id up off the main thread, keeps it in advertisingId and hands it on.
     */
    public static void requestAdvertisingId(final Context context, final OnCallBackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    // The listener is called on the background thread, and only on success. On
                    // failure it is never called.
                    listener.onCallBack(advertisingId);
                } catch (Exception e) {
                    Log.e("advertising id failed", e);
                }
            }
        }).start();
    }

    public static String getSysCountry() {
        return Locale.getDefault().getCountry();
    }
}
