/*
 * Exposes small native helpers to Unity through one shared instance. They open the store page for
 * a package, falling back to the web page when no app handles the market link. They also read the
 * country and the analytics user id, report the system WebView's Chrome major version, and return
 * a fixed version string. init must store the activity before any helper that uses app runs.
 */
package com.unity3d.player;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.plugin.analytics.AnalyticsControl;
import com.calbetor.lib.base.Tools;

public class NativeBridge {

    private static NativeBridge mInstance = null;

    private MainActivity app;

    public void init(MainActivity _app) {
        app = _app;
    }

    public static NativeBridge getInstance() {
        if (mInstance == null) {
            mInstance = new NativeBridge();
        }
        return mInstance;
    }
    public void JumpToMarketPlace(){
        JumpToMarketWithPackageName(app.getPackageName());
    }

    public void JumpToMarketWithPackageName(String packageName) {
        Intent intent = null;
        try {
            // With no app to handle the market link, startActivity throws
            // ActivityNotFoundException, and the same package is opened as a web URL instead.
            intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + packageName));
            app.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            //打开应用商店失败 可能是没有手机没有安装应用市场
            //调用系统浏览器进入商城
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            app.startActivity(intent);
        }
    }

    public  String GetSdkContry() {
        return Tools.getSysCountry();
    }

    public String getTDUserDistinctID() {

        Log.d("xxxx","user id = "+AnalyticsControl.getUserId(app));
        return AnalyticsControl.getUserId(app);
    }

    public void CheckWebviewVersion() {

        // A WebView has to be created on the UI thread, so the check is posted there and the
        // caller returns at once.
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Below Android 10 nothing is reported, so Unity gets no callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    WebView webView = null;
                    try {
                        webView = new WebView(app.getApplicationContext());
                        WebSettings webSettings = webView.getSettings();
                        String ua = webSettings.getUserAgentString();
                        JSONObject initData = new JSONObject();
                        initData.put("g_version",ua);
                        AnalyticsBridge.getInstance().sendEventPoint("g_webview",initData.toString());
                        // The user agent event is sent even when it contains no Chrome token.
                        if (ua.indexOf("Chrome/") != -1) {
                            // The version runs from "Chrome/" to the next space.
                            String version = ua.substring(ua.indexOf("Chrome/") + 7, ua.indexOf(" ", ua.indexOf("Chrome/")));
                            // A user agent containing Chrome/X.Y.Z followed by a space yields X as
                            // the callback value; if no space follows, substring throws and only a
                            // log line is written.
                            String versionArray[] = version.split("\\.");
                            if (versionArray.length > 0) {
                                app.send2Unity("CheckWebviewVersionCallback",versionArray[0]);
                            }
                        }
                    } catch (Exception _e) {
                        Log.d("wudi", _e.getMessage());
                    } finally {
                        // The WebView is destroyed even when reading its user agent failed.
                        if (webView != null) {
                            webView.destroy();
                        }
                    }
                }
            }
        });
    }


    public String GetVersionName() {
        // A constant, not read from the package.
        return "4.9.0";
    }
}
