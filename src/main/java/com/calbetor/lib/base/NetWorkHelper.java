package com.calbetor.lib.base;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.net.Proxy;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Posts requests with a shared OkHttpClient. Every failure path reports to the listener (if any)
 * instead of throwing.
 */
public class NetWorkHelper {

    static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created lazily by whichever method runs first. The POST path builds it with NO_PROXY, but
     * the plain GET/POST paths create a default client if they get there first, and whichever
     * client exists is reused.
     */
    static OkHttpClient httpClient = null;

    static {
        // Loads the native library backing log, log1 and nativeKey. It runs once at class init,
        // before any native method can be called.
        System.loadLibrary("base");
    }

    public static void makeHttpPostRequest(Context context,
                                           final String url,
                                           final JSONObject json,
                                           final NetWorkListener listener) {
        // Defaults builtInProtocol to true, so the response body is passed through log1 before
        // reaching the listener.
        makeHttpPostRequest(context, true, url, json, listener);
    }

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

        // Fails fast with code -1 rather than starting a request that cannot succeed.
        if (!Tools.isNetworkAvailable(context)) {
            if (listener != null)
                listener.onRequestFailed(-1, "no network!");
            return;
        }

        if (httpClient == null) {
            httpClient = new OkHttpClient().newBuilder().proxy(Proxy.NO_PROXY).build();
        }

        // Runs on a new thread because the advertising id lookup inside must not run on the main
        // thread.
        new Thread(new NetWorkHelper$1(context, json, url, listener, builtInProtocol)).start();
    }

    public static void makeHttpPostRequestWithoutEncry(Context context,
                                                       String url,
                                                       String data,
                                                       final NetWorkListener listener) {
        // Unlike the JSON variant, a null body is rejected here.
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

        // The raw string is sent as-is with the JSON media type, with no native processing.
        RequestBody body = RequestBody.create(jsonMediaType, data);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        httpClient.newCall(request)
                .enqueue(new NetWorkHelper$2(listener));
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
                .enqueue(new NetWorkHelper$3(listener));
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
            // A missing port property becomes -1, which counts as no proxy. A non-numeric value
            // throws NumberFormatException.
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyAddress = android.net.Proxy.getHost(context);
            proxyPort = android.net.Proxy.getPort(context);
        }
        // A proxy counts as set only when both a host and a port are present.
        return !TextUtils.isEmpty(proxyAddress) && proxyPort != -1;
    }

    public static native String log1(String s);

    public static native String nativeKey();

    public static native String log(String s);
}
