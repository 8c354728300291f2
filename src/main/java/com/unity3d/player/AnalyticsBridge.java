/*
 * Forwards analytics calls to AnalyticsControl and turns JSON parameter strings into Android
 * Bundles. Event methods send to TD, then to Firebase, and AEO events also go to Facebook. TD
 * events and purchases are sent only when the app's signing MD5 from SignUtils equals a fixed
 * value. init must run first, because the signature checks read the stored context and the
 * property setters use the stored activity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.plugin.analytics.AnalyticsControl;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsBridge {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AnalyticsBridge mInstance;
    private String TAG = "user_prop";
    private Activity app;
    private Context mContext;

    public static AnalyticsBridge getInstance() {
        if (mInstance == null) {
            mInstance = new AnalyticsBridge();
        }
        return mInstance;
    }

    public void init(Activity activity, Context context){
        this.app = activity;
        this.mContext = context;
    }

    //------------------------------------------ 事件打点 ----------------------------------------------
    public void sendEventPoint(String eventName, String params)
    {
        //TD打点
        sendThinkingDataEvent(eventName, params);
        //Firebase 打点
        Bundle bundle = jsonString2Bundle(params);
        // Firebase gets nothing when params is null or empty, because jsonString2Bundle returns
        // null then; TD is still called with the raw string.
        if(bundle != null) {
            AnalyticsControl.sendFirebaseEvent(eventName, bundle);
        }
    }

    /**
     * Works like sendEventPoint and also sends the same bundle to Facebook; null or empty params
     * skips both Firebase and Facebook.
     */
    public void sendAeoEvent(String eventName, String params){
        //td打点
        sendThinkingDataEvent(eventName, params);
        Bundle bundle = jsonString2Bundle(params);
        if(bundle != null) {
            //firebase
            AnalyticsControl.sendFirebaseEvent(eventName, bundle);
            //Facebook 打点
            AnalyticsControl.sendFacebookEvent(eventName, bundle);
        }
    }

    //---------------------------------------- 用户属性 ---------------------------------------------
    public void setUserProperty(String params){
        // Malformed JSON is swallowed without logging, so no property is set and the caller is not
        // told.
        try{
            JSONObject json = new JSONObject(params);
            AnalyticsControl.setUserProperties(app, json);
            Log.d(TAG , "user property = " + params);
        }catch (JSONException | org.json.JSONException ex){
        }
    }


    // 仅在签名校验通过时发送 TD 事件
    public void sendThinkingDataEvent(String name, String params){
            // The signature is fetched twice, once for the log and once for the check;
            // TextUtils.equals is case sensitive, so the digest must match the constant's exact
            // letter case.
            Log.e("sign_log---" , "sendThinkingDataEvent+ SignUtils.MD5: "+ SignUtils.getSingInfo(mContext,mContext.getPackageName(),"MD5"));
            if(android.text.TextUtils.equals(SignUtils.getSingInfo(mContext,mContext.getPackageName(),"MD5"), ("A513C3F309159F965F1A455C594ED9F2"))) {
                Log.e("sign_log---  ", "sendThinkingDataEvent");
                AnalyticsControl.sendThinkingDataEvent(name, getEventBundle(params));
             }

    }

    //------------------------------- 工具方法 ----------------------------------------
    private Bundle getEventBundle(String jsonStr) {
        // Values parsed by org.json become Int, Long or Double entries, and everything else
        // becomes a string through String.valueOf. Example: {"level":3,"score":2.5,"ok":true}
        // gives int 3, double 2.5 and the string "true". A parse error returns an empty or partly
        // filled bundle, never null.
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<String > iterator = jsonObject.keys();
            while (iterator.hasNext()){
                String k = iterator.next();
                Object v = jsonObject.opt(k);
                if (v instanceof Double){
                    bundle.putDouble(k, Double.parseDouble(v.toString()));
                }else if (v instanceof Long){
                    bundle.putLong(k, Long.parseLong(v.toString()));
                }else if (v instanceof Integer){
                    bundle.putInt(k, Integer.parseInt(v.toString()));
                }else {
                    bundle.putString(k, String.valueOf(v));
                }
            }
        } catch (Exception e) {
        }

        return bundle;
    }

    private Bundle jsonString2Bundle(String jsonString){
        // Unlike getEventBundle, this returns null for null or empty input, and the event methods
        // use that to skip their Firebase and Facebook calls.
        if (jsonString == null || jsonString.isEmpty()){
            return null;
        }
        Bundle bundle = new Bundle();
        try {
            Map<String, Object> map = JSON.parseObject(jsonString);
            Iterator<String> iterator = map.keySet().iterator();

            while(iterator.hasNext()) {
                String key = iterator.next();
                Object value = map.get(key);
                // Null values are dropped; values of any type outside the four numeric checks are
                // stored through toString.
                if (value != null){
                    if (value instanceof Integer){
                        bundle.putInt(key, Integer.valueOf(value.toString()));
                    }else if (value instanceof Long){
                        bundle.putLong(key, Long.valueOf(value.toString()));
                    }else if (value instanceof Float){
                        bundle.putFloat(key, Float.valueOf(value.toString()));
                    }else if (value instanceof Double){
                        bundle.putDouble(key, Double.valueOf(value.toString()));
                    }else {
                        bundle.putString(key, value.toString());
                    }
                }
            }
        }catch (Exception e){
            // The error is printed, and any keys added before it stay in the returned bundle.
            e.printStackTrace();
        }
        return bundle;
    }

    // 发送购买事件
    public void SendPurchaseEvent(String orderValue, String currency){
        Log.e("sign_log---  ", "SignUtils.MD5:" + SignUtils.getSingInfo(mContext, mContext.getPackageName(), "MD5"));
        // Reported only when the signature matches; orderValue must parse as a double, or
        // NumberFormatException leaves this method.
        if (android.text.TextUtils.equals(SignUtils.getSingInfo(mContext, mContext.getPackageName(), "MD5"), ("A513C3F309159F965F1A455C594ED9F2"))){
            Log.e("sign_log---  ", "SendPurchaseEvent");
            double orderValueD = Double.parseDouble(orderValue);
            //adjust 打点
            AnalyticsControl.sendPurchaseEvent(app, "ADJUST_TOKEN_PURCHASE", orderValueD, currency, null);
        }
    }

    //adjustEvent
    public void sendAdjustEvent(String eventName, String params){
        AnalyticsControl.sendAdjustEvent(eventName, params);
    }

    //设置公共属性值
    public  void SetTDPublicEventProperties(String json){
        AnalyticsControl.setTDPublicEventProperties(app, json);
    }
}
