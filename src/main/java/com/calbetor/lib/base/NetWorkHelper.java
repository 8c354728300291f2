/*
 * Sends HTTP requests through one lazily built OkHttp client and reports each outcome to a
 * NetWorkListener. Every entry point first checks for a context and a non-empty URL (and, for the
 * plain POST, data) and asks Tools whether a network is available; if a check fails it calls
 * onRequestFailed(-1, ...) and returns. The JSON POST runs PostTask on a new thread, which fills
 * in app and device fields, wraps the JSON through the native log method and enqueues the call,
 * while the plain POST and GET enqueue directly. All replies come back through ReplyCallback.
 */
package com.calbetor.lib.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.net.Proxy;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class NetWorkHelper {

    static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Built by whichever entry point runs first and reused afterwards. makeHttpPostRequest builds
     * it with Proxy.NO_PROXY and the other two with OkHttp defaults, so proxy handling depends on
     * which one created it.
     */
    static OkHttpClient httpClient = null;

    static {
        // Runs once when the class is first used; if the library cannot be loaded, that first use
        // throws.
        System.loadLibrary("base");
    }

    /**
     * Same as the five-argument form with builtInProtocol set to true, so a successful response
     * body goes through log1.
     */
    public static void makeHttpPostRequest(Context context,
                                           final String url,
                                           final JSONObject json,
                                           final NetWorkListener listener) {
        makeHttpPostRequest(context, true, url, json, listener);
    }

    /**
     * builtInProtocol becomes PostTask's encrypt flag and then ReplyCallback's, which decides
     * whether a successful body passes through log1. The early failures call the listener on the
     * calling thread; everything after the enqueue calls it on OkHttp's thread.
     */
    public static void makeHttpPostRequest(Context context,
                                           boolean builtInProtocol,
                                           final String url, // 请求的url
                                           final JSONObject json,// 请求的正文内容
                                           final NetWorkListener listener) {
        if (context == null
                || TextUtils.isEmpty(url)) {
            if (listener != null)
                listener.onRequestFailed(-1, "unavailable params!");
            return;
        }

        if (!Tools.isNetworkAvailable(context)) {
            if (listener != null)
                listener.onRequestFailed(-1, "no network!");
            return;
        }

        if (httpClient == null) {
            httpClient = new OkHttpClient().newBuilder().proxy(Proxy.NO_PROXY).build();
        }

        // Each request gets a new thread because PostTask blocks on the advertising ID lookup
        // before it can enqueue. A null json is allowed here.
        new Thread(new PostTask(context, json, url, listener, builtInProtocol)).start();
    }

    public static void makeHttpPostRequestWithoutEncry(Context context,
                                                       String url,
                                                       String data,
                                                       final NetWorkListener listener) {
        // Only a null data is rejected; an empty string is still sent.
        if (context == null
                || TextUtils.isEmpty(url)
                || data == null) {
            if (listener != null)
                listener.onRequestFailed(-1, "unavailable params!");
            return;
        }

        if (!Tools.isNetworkAvailable(context)) {
            if (listener != null)
                listener.onRequestFailed(-1, "no network!");
            return;
        }

        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }

        // The data is sent exactly as given, with no wrapping or added fields, and the reply is
        // not passed through log1.
        RequestBody body = RequestBody.create(jsonMediaType, data);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        httpClient.newCall(request)
                .enqueue(new ReplyCallback(listener, false));
    }

    public static void makeHttpGetRequestWithoutEncry(Context context,
                                                      String url,
                                                      final NetWorkListener listener) {
        if (context == null
                || TextUtils.isEmpty(url)) {
            if (listener != null)
                listener.onRequestFailed(-1, "unavailable url!");
            return;
        }

        if (!Tools.isNetworkAvailable(context)) {
            if (listener != null)
                listener.onRequestFailed(-1, "no network!");
            return;
        }

        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }

        Request request = new Request.Builder()
                .url(url)
                .build();

        httpClient.newCall(request)
                .enqueue(new ReplyCallback(listener, false));
    }

    /**
     * 判断系统是否设置了代理
     */
    private static boolean hasSetProxy(Context context) {
        final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        String proxyAddress;
        int proxyPort;
        if (IS_ICS_OR_LATER) {
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyAddress = android.net.Proxy.getHost(context);
            proxyPort = android.net.Proxy.getPort(context);
        }
        return !TextUtils.isEmpty(proxyAddress) && proxyPort != -1;
    }

    public static native String log1(String s);

    public static native String nativeKey();

    public static native String log(String s);

    /**
     * Holds one request's inputs. The caller's JSONObject is filled in place, so a caller that
     * reuses it will see the added fields.
     */
    private static final class PostTask implements Runnable {
        final Context context;
        final JSONObject json;
        final String url;
        final NetWorkListener listener;
        final boolean encrypt;

        PostTask(Context context, JSONObject json, String url, NetWorkListener listener, boolean encrypt) {
            this.context = context;
            this.json = json;
            this.url = url;
            this.listener = listener;
            this.encrypt = encrypt;
        }

        @Override
        public void run() {
            // Tools.advertisingId is static, so the lookup repeats only while it is still empty.
            // Failures are swallowed, and because org.json's put with a null value removes the
            // key, idfa is then left out of the body.
            if (TextUtils.isEmpty(Tools.advertisingId)) {
                // 广告id 获取必须要 子线程做
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
                    Tools.advertisingId = adInfo == null ? null : adInfo.getId();
                } catch (Exception ignored) {
                }
            }

            JSONObject jsonObject = this.json == null ? new JSONObject() : this.json;
            PackageInfo packageInfo = null;

            // If this lookup fails, versionName and versionCode are simply left out.
            try {
                packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            } catch (Exception ignored) {
            }

            try {
                // For these five keys, values the caller already set are kept; idfa and mac below
                // are always overwritten.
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

                // An exception anywhere in this block skips the remaining puts, but the request is
                // still sent.
                jsonObject.put("idfa", Tools.advertisingId).put("mac", Tools.getMacAddress());
                if (packageInfo != null) {
                    jsonObject.put("versionName", packageInfo.versionName);
                    jsonObject.put("versionCode", packageInfo.versionCode);
                }
            } catch (Exception ignored) {
            }

            try {
                // Replaces the body with {"params": <log of the serialized JSON>}. If this throws,
                // jsonObject keeps the unwrapped fields and is sent as is.
                jsonObject = new JSONObject().put("params", NetWorkHelper.log(jsonObject.toString()));
            } catch (Exception ignored) {
            }

            RequestBody body = RequestBody.create(NetWorkHelper.jsonMediaType, jsonObject.toString());
            Request request = new Request.Builder().addHeader("v", "3").url(this.url).post(body).build();
            // Relies on httpClient having been built in makeHttpPostRequest before this thread
            // started.
            NetWorkHelper.httpClient.newCall(request).enqueue(new ReplyCallback(this.listener, this.encrypt));
        }
    }

    /**
     * Delivers the response to the listener on OkHttp's callback thread, not the main thread. It
     * serves the encrypted POST and the plain POST and GET alike.
     */
    private static class ReplyCallback implements Callback {
        final NetWorkListener listener;
        final boolean encrypt;

        ReplyCallback(NetWorkListener listener, boolean encrypt) {
            this.listener = listener;
            this.encrypt = encrypt;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            if (this.listener != null) {
                // Transport failures such as a refused connection or a timeout report code -1 with
                // the exception message, the same code the early checks use.
                this.listener.onRequestFailed(-1, e.getMessage());
            }

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Only 2xx statuses count as success; any other status passes the HTTP code and reason
            // phrase to onRequestFailed.
            if (response.isSuccessful()) {
                String str = response.body().string();
                if (this.encrypt) {
                    // The raw body is read and transformed even when no listener is set.
                    str = NetWorkHelper.log1(str);
                }

                if (this.listener != null) {
                    this.listener.onRequestSuccess(str);
                }
            } else if (this.listener != null) {
                this.listener.onRequestFailed(response.code(), response.message());
            }
            // A failed response's body is never read, so it is closed here to release the
            // connection.
            response.close();

        }
    }
}
