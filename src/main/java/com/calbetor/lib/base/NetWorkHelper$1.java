package com.calbetor.lib.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Builds the JSON payload off the main thread, passes it through NetWorkHelper.log, then posts it.
 */
final class NetWorkHelper$1 implements Runnable {
    final Context context;
    final JSONObject json;
    final String url;
    final NetWorkListener listener;
    final boolean encrypt;

    NetWorkHelper$1(Context context, JSONObject json, String url, NetWorkListener listener, boolean encrypt) {
        this.context = context;
        this.json = json;
        this.url = url;
        this.listener = listener;
        this.encrypt = encrypt;
    }

    @Override
    public void run() {
        // Fetched only once and cached in Tools.advertisingId. On failure it stays empty and is
        // retried on the next request.
        if (TextUtils.isEmpty(Tools.advertisingId)) {
            // 广告id 获取必须要 子线程做
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
                Tools.advertisingId = adInfo == null ? null : adInfo.getId();
            } catch (Exception ignored) {
            }
        }

        // The caller's JSONObject is modified in place when it is not null.
        JSONObject jsonObject = this.json == null ? new JSONObject() : this.json;
        PackageInfo packageInfo = null;

        try {
            packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
        } catch (Exception ignored) {
        }

        try {
            // Caller-supplied values win for these keys; only missing ones are filled in.
            if (!jsonObject.has("packageName")) {
                jsonObject.put("packageName", this.context.getPackageName());
            }

            if (!jsonObject.has("platform")) {
                jsonObject.put("platform", "android");
            }

            if (!jsonObject.has("_cloudApiVersion")) {
                jsonObject.put("_cloudApiVersion", 3);
            }

            if (!jsonObject.has("uId")) {
                jsonObject.put("uId", Tools.getUserId(this.context));
            }

            if (!jsonObject.has("dId")) {
                jsonObject.put("dId", Tools.getDeviceId(this.context));
            }

            // idfa and mac always overwrite any caller value. A null idfa removes the key.
            jsonObject.put("idfa", Tools.advertisingId).put("mac", Tools.getMacAddress());
            if (packageInfo != null) {
                jsonObject.put("versionName", packageInfo.versionName);
                jsonObject.put("versionCode", packageInfo.versionCode);
            }
        } catch (Exception ignored) {
        }

        try {
            // If the native call fails, the unwrapped object is sent instead of the {"params":
            // ...} wrapper.
            jsonObject = (new JSONObject()).put("params", NetWorkHelper.log(jsonObject.toString()));
        } catch (Exception ignored) {
        }

        RequestBody body = RequestBody.create(NetWorkHelper.jsonMediaType, jsonObject.toString());
        Request request = (new Request.Builder()).addHeader("v", "3").url(this.url).post(body).build();
        // Relies on httpClient having been created by the caller before this thread started.
        NetWorkHelper.httpClient.newCall(request).enqueue(new NetWorkHelper$1$1(this));
    }
}
