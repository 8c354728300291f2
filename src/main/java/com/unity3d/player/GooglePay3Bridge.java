/*
 * Connects the Unity side to the in-app billing wrapper. InitPaySDK installs one listener and asks
 * for server config. That config comes from the server, from its cache, or from the local sheet
 * via SetExcelInfoToInitGooglePay, and is parsed into productList, which then drives a product
 * query to the store. Results of each stage go back to Unity through app.send2Unity and are logged
 * as init-flow or pay-flow analytics events. Empty product replies are retried on a background
 * thread with a growing interval, and a purchase flagged by RetryLoadAllPayConfig is replayed once
 * products arrive.
 */
package com.unity3d.player;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.Purchase;
import com.framework.pay.GooglePay;
import com.framework.pay.OnPayListener;
import com.framework.pay.Product;
import com.framework.pay.TPPurchasesResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay3Bridge {

    /**
     * Created on first getInstance call; later calls return the same object.
     */
    private static GooglePay3Bridge mInstance = null;
    /**
     * Empty product replies start a retry thread only while retryCount stays at or below this, so
     * at most five retry threads are ever started.
     */
    private static final int maxRetryCount = 5;
    private MainActivity app;
    private String TAG = "wudi";
    private List<Product> productList;
    /**
     * Group key passed together with productList on every product request.
     */
    private String groupIndex = "bbb_google_play";  // 默认使用
    /**
     * Recorded by PayForProduct; a successful product reply replays this item only when it is
     * non-empty and reinitByPayFail is set.
     */
    private String purcahseShopItemId = "";  // 用来识别重新购买还是第一次购买
    /**
     * Set by SetReinitByPayFail and cleared by ClearReinitByPayFail or by the first non-empty
     * product reply that replays the purchase.
     */
    private boolean reinitByPayFail = false;
    private int retryCount = 0;
    /**
     * Minimum gap between product requests, doubled on every product reply, empty or not, and
     * capped at 300000 ms; e.g. 10 s becomes 20, 40, 80, 160, then 300 s, since 320 exceeds the
     * cap.
     */
    private static int retryTimeMilsec = 10 * 1000; // 初始化消息请求失败后重试间隔  2倍扩大的最长时间 5min
    /**
     * Read by the retry thread outside the lock, hence volatile; zero lets the next request
     * through at once.
     */
    private volatile long lastInitTime = 0;
    //分析返回值
    private String retCorrent = "corrent";
    private String retFail = "fail";
    private String retUseCache = "usecache";
    //分析类型
    private String payStep = "pay";
    private String payFailStep = "pay_fail";
    private String paySucStep = "pay_suc";
    private String payCancelStep = "pay_cancel";
    //初始化分析类型
    private String payInit = "init";
    private String payInitListenner = "listenner";
    private String payInitRequestProduct = "requestproducts";
    private String payInitOnRequestProducts = "onrequestproducts";
    private String payInitRequestServerData = "requestserverdata";
    private String payInitOnSeverFailed = "onserverfail";
    private String payInitOnSeverSuccess = "onserversuc";

    public static GooglePay3Bridge getInstance(){
        if(mInstance==null){
            mInstance = new GooglePay3Bridge();
        }
        return mInstance;
    }

    /**
     * Stores the activity used by every send to Unity; if the SDK init throws, the exception is
     * swallowed and no init event is sent.
     */
    public void Init(MainActivity _app) {
        app = _app;
        try {
            GooglePay.initPaySDK(_app);
            PayInitFlowAnalytics(payInit,retCorrent);
        }catch (Exception e){

        }
    }

    // 设置监听函数
    public void SetPayListener() {
        PayInitFlowAnalytics(payInitListenner,retCorrent);
        GooglePay.setPayListener(new OnPayListener() {
            @Override
            public void onPaySuccess(String purchaseData) {
                // An empty purchase payload is logged as a failed success step and is not
                // forwarded to Unity.
                if (purchaseData == null || purchaseData.isEmpty()) {
                    Log.d(TAG, "onPaySuccess purchaseData error");
                    PayFlowAnalytics(paySucStep,retFail);
                    return;
                }

                // Unity gets the raw payload before parsing, so a payload without productId still
                // reaches it and only the analytics event is lost.
                app.send2Unity("PaySuc", purchaseData);
                try {
                    JSONObject jsonObject = new JSONObject(purchaseData); // 将字符串转换为json对象
                    String i_product_id = jsonObject.getString("productId");
                    PayFlowAnalytics(paySucStep,i_product_id);
                }catch (Exception e) {
                }
            }

            @Override
            public void onPayFailed(String operName) {
                // A null name becomes an empty string so Unity and analytics always receive a
                // value.
                if (operName == null || operName.isEmpty()) {
                    operName = "";
                }
                Log.d(TAG, "onPayFailed: " + operName);
                app.send2Unity("PayFailed", operName);
                PayFlowAnalytics(payFailStep,operName);
            }

            @Override
            public void onPayCancel() {
                app.send2Unity("PayCanceled");
                PayFlowAnalytics(payCancelStep,retCorrent);
            }

            @Override
            public void onRequestProducts(ArrayList productInfos) {
                // The interval grows before the result is checked, so a successful reply also
                // lengthens the wait before the next allowed request.
                retryTimeMilsec = retryTimeMilsec * 2;
                if (retryTimeMilsec>300*1000) {
                    retryTimeMilsec = 300*1000;
                }
                if (productInfos == null || productInfos.size() == 0) {
                    PayInitFlowAnalytics(payInitOnRequestProducts,retFail);
                    retryCount += 1;
                    // The sixth empty reply makes retryCount 6, and no further thread is started.
                    if (retryCount > maxRetryCount) {
                        return;
                    }

                    // 在另外线程重新拉取，如果距离上次请求没有达到重试间隔，那么补足剩余时间
                    Thread thread = new Thread(()->{
                        try {
                            long currentTime = System.currentTimeMillis();
                            // If the last request was 3 s ago and the interval is 20 s, the thread
                            // sleeps 17 s; if the interval has already passed, it sleeps 1 ms.
                            long duration = currentTime - lastInitTime;
                            long durationWait = 1; // 默认赋值1
                            if (duration < retryTimeMilsec) {
                                durationWait = retryTimeMilsec - duration;
                            }

                            Thread.sleep(durationWait);

                            // Re-enters the synchronized request, which repeats the interval check
                            // and does nothing while productList is null.
                            RequestGoogleLocalData();
                        } catch (Exception _e) {
                            _e.printStackTrace();
                        }
                    });
                    thread.start();
                } else {
                    // Entries are joined with commas inside the localConfig array, so two entries
                    // A and B give {"localConfig":[A,B]}; the result is valid JSON only if each
                    // entry is itself a JSON value.
                    String strings = "";
                    for (int i = 0; i < productInfos.size(); i++){
                        strings += (String) productInfos.get(i);
                        app.LogMainActivity("iap_price: " + (String) productInfos.get(i));
                        if (i != productInfos.size() - 1) {
                            strings += ",";
                        }
                    }
                    PayInitFlowAnalytics(payInitOnRequestProducts,retCorrent);
                    // 将数据返回给Unity 使用json格式来传输数据
                    String jsonStrings = "{\"localConfig\":[" + strings + "]}";
                    app.send2Unity("OnGoogleLocalConfigCallback", jsonStrings);
                    // A replay needs both a recorded item and the flag; the flag is cleared first,
                    // so one RetryLoadAllPayConfig yields at most one replay.
                    if (!purcahseShopItemId.equals("")) {
                        if (reinitByPayFail) {
                            reinitByPayFail = false;
                            app.send2Unity("RetryRequestProductCallback");
                            PayForProduct(purcahseShopItemId,"retry");
                        }
                    }

                }
            }

            @Override
            public void onSeverConfigDataFailed(String serverCache,String failRet) {
                // A non-empty cache is treated like fresh data on server failure; only without a
                // cache is Unity told of the failure.
                if (serverCache != null && !serverCache.equals("")) {
                    PayInitFlowAnalytics(payInitOnSeverFailed,retUseCache);
                    OnTalefunServerConfigSuccessCallback(serverCache);
                } else {
                    PayInitFlowAnalytics(payInitOnSeverFailed,failRet);
                    app.send2Unity("OnTalefunServerConfigFailCallback");
                }
            }

            @Override
            public void onSeverConfigDataSuccess(String serverConfigJson) {
                // 判断serverConfigJson数据是否为空或者长度为0
                if (serverConfigJson == null || serverConfigJson.equals("")) {
                    // An empty body is logged as a failed success step and reported to Unity as a
                    // config failure.
                    PayInitFlowAnalytics(payInitOnSeverSuccess,retFail);
                    app.send2Unity("OnTalefunServerConfigFailCallback");
                } else {
                    PayInitFlowAnalytics(payInitOnSeverSuccess,retCorrent);
                    OnTalefunServerConfigSuccessCallback(serverConfigJson);
                }
            }
        });
    }

    // 开始向服务器获取数据
    public void RequestTalefunServerData() {
        PayInitFlowAnalytics(payInitRequestServerData,retCorrent);
        // The reply arrives through the onSeverConfigData callbacks, so SetPayListener has to have
        // run first.
        GooglePay.requestServerData();
    }

    // 发送消息到谷歌服务器上获取配置信息
    public synchronized void RequestGoogleLocalData() {
        // 判断时间间隔，如果没有达到重试间隔， 那么不处理
        long currentDtime = System.currentTimeMillis();
        long duration = currentDtime - lastInitTime;
        // Requests sent within retryTimeMilsec of the previous one are dropped silently. This
        // includes the call from SetProductList, so a config that arrives soon after a request
        // does not trigger a new product fetch; only RetryLoadAllPayConfig clears the interval.
        if (duration < retryTimeMilsec) {
            return;
        }

        // Nothing is requested until a config has built productList.
        if (productList == null) {
            return;
        }

        PayInitFlowAnalytics(payInitRequestProduct,retCorrent);
        // Stamped before the request, so the retry thread measures its wait from this send.
        lastInitTime = System.currentTimeMillis();
        GooglePay.requestGoogleProducts(productList,groupIndex);
    }

    // 初始化pay sdk
    public void InitPaySDK() {
        SetPayListener(); // 1. 先设置监听器
        RequestTalefunServerData(); // 2. 再开始请求服务器
    }

    // 重新获取谷歌支付配置，拉取成功后重新购买
    public void RetryLoadAllPayConfig() {
        SetReinitByPayFail();
        // A retry after a failed purchase is not held back by the interval since the last request.
        lastInitTime = 0;
        RequestGoogleLocalData();
    }

    // 返回给Unity的数据，来源于服务器拉取的消息
    public void OnTalefunServerConfigSuccessCallback(String jsonStrings) {
        // Unity receives the server JSON before parsing, so it gets it even if parsing later
        // fails.
        app.send2Unity("OnTalefunServerConfigCallback", jsonStrings);

        // 读取数据，然后处理productList转换
        SetProductList(jsonStrings, false);
    }

    // 来源于本地Excel文件的配置，用来初始化商品列表
    public void SetExcelInfoToInitGooglePay(String jsonStrings) {
        // The local sheet stores prices as text, which the true flag makes SetProductList parse.
        SetProductList(jsonStrings, true);
    }
    
    /**
     * Shares the instance lock with RequestGoogleLocalData, which it calls reentrantly. The list
     * is emptied first, so a JSON error midway leaves only the products read before it, and no
     * product request is sent.
     */
    private synchronized void SetProductList(String jsonStrings, boolean bIsLocalConfig) {
        if (productList == null) {
            productList = new ArrayList<Product>();
        } else {
            productList.clear();
        }

        try {
            JSONObject resJsonArray = new JSONObject(jsonStrings);
            JSONArray inAppProductInfoArray = resJsonArray.getJSONArray("inAppProductInfo");
            for (int i = 0; i < inAppProductInfoArray.length(); i++) {
                JSONObject one = inAppProductInfoArray.getJSONObject(i);
                String oneName = one.getString("name");
                double oneShowPrice = 0;
                // Server JSON holds price as a number and the local sheet as text; e.g. "0.99" is
                // parsed to 0.99.
                if (bIsLocalConfig) {
                    oneShowPrice = Double.parseDouble(one.getString("price"));
                } else {
                    oneShowPrice = one.getDouble("price");
                }
                String onePayId = one.getString("payId");
                String oneIsConsumable = one.getString("consumable");
                String oneShopItemId = one.getString("shopItemId");
                productList.add(new Product(oneName, oneShopItemId, onePayId, oneIsConsumable,oneShowPrice));
            }
            //获取Google play支持的内购产品
            RequestGoogleLocalData();
        } catch (JSONException e) {
            ;
        }
    }

    public void ConsumePurchase(String itemName) {
        GooglePay.consumePurchase(itemName);
    }

    /**
     * Starts the owned-purchase query on a new thread; the listener passes the filtered JSON list
     * to GetOwnedProductsSuc.
     */
    public void GetOwnedProducts() {
        try {
            Thread thread = new Thread(()-> {
                try {
                    GooglePay.getOwnedProducts(new TPPurchasesResponseListener() {
                        @Override
                        public void onTPQueryPurchasesResponse(List<Purchase> list, String tag) {
                            ArrayList<String> purchaseList = new ArrayList<>();
                            // Purchases with no product ids are skipped. Each other purchase's
                            // original JSON goes into the list.
                            for (Purchase purchase : list) {
                                if (purchase.getProducts().size() == 0) {
                                    continue;
                                }

                                purchaseList.add(purchase.getOriginalJson());
                            }

                            GetOwnedProductsSuc(purchaseList);
                        }
                    });
                } catch (Exception _e) {
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps only purchases whose productId contains auto_sub and sends Unity four fields for each;
     * e.g. ids x_auto_sub_m and coins_100 yield one entry. A parse error stops the loop, but Unity
     * still gets what was collected so far.
     */
    final void GetOwnedProductsSuc(ArrayList<String> purchases) {
        ArrayList<String> ownedProducts = new ArrayList<>();
        try {
            if (purchases.size() != 0) {
                for (String purchase : purchases) {
                    HashMap<String, Object> purchaseData = JSON.parseObject(purchase, HashMap.class);
                    String productId = (String) purchaseData.get("productId");
                    int findSubsIndex = productId.indexOf("auto_sub");
                    if (findSubsIndex == -1) {
                        continue;
                    }

                    Map<String,Object> resMap = new HashMap<String,Object>();
                    resMap.put("productId",purchaseData.get("productId"));
                    resMap.put("purchaseTime",purchaseData.get("purchaseTime"));
                    resMap.put("autoRenewing",purchaseData.get("autoRenewing"));
                    resMap.put("orderId",purchaseData.get("orderId"));
                    ownedProducts.add(JSON.toJSONString(resMap));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ArrayList.toString writes the JSON strings as [a, b], and an empty list as [], so Unity
        // can read the result as a JSON array.
        app.send2Unity("OnQuerySubsProduct", ownedProducts.toString());
    }


    /**
     * The item id is stored before the SDK call so RetryLoadAllPayConfig can replay it; if the
     * call throws, Unity is told the purchase was canceled.
     */
    public void PayForProduct(String shopItemId,String retryStr) {
        try {
            PayFlowAnalytics(payStep,retCorrent);
            purcahseShopItemId = shopItemId;
            GooglePay.payForProductWithId(shopItemId,retryStr);
        } catch (Exception e) {
            app.send2Unity("PayCanceled");
        }
    }

    public void onDestroy() {
        GooglePay.destroy();
    }



    //初始化流程分析
    private void PayInitFlowAnalytics(String initStep,String initRet) {
        // Sent as JSON text with a step key and a result key; a JSON error only prints a stack
        // trace.
        JSONObject InitData = new JSONObject();
        try {
            InitData.put("g_pay_init_step",initStep);
            InitData.put("g_pay_init_ret",initRet);

            AnalyticsBridge.getInstance().sendEventPoint("g_pay_init_flow",InitData.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //购买流程分析
    private void PayFlowAnalytics(String payStep,String payRet) {
        // The payStep parameter hides the field of the same name, so the caller's step is the one
        // sent.
        JSONObject InitData = new JSONObject();

        try {
            InitData.put("g_pay_step",payStep);
            InitData.put("g_pay_ret",payRet);

            AnalyticsBridge.getInstance().sendEventPoint("g_pay_flow",InitData.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the next successful product reply replay the last recorded purchase.
     */
    public void SetReinitByPayFail() {
        reinitByPayFail = true;
    }

    /**
     * Cancels a pending replay without touching the recorded item.
     */
    public void ClearReinitByPayFail() {
        reinitByPayFail = false;
    }

}
