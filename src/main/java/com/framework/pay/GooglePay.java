/*
 * Wraps the Play Billing client in one process-wide instance that loads products, runs purchases
 * and replays unfinished orders. initPaySDK stores the activity, starts a timer, opens the billing
 * connection and loads and uploads saved orders. A purchase runs from payForProductWithId to a
 * LaunchPurchaseTask on the UI thread, then purchaseProduct, then launchPurchase, and reportResult
 * turns the outcome into OnPayListener calls. requestGoogleProducts queries stored purchases and
 * in-app SKU details, or sets pendingRequest and connects first if the client is not ready. Static
 * flags and counters track connection and request state, with static accessors that read, set or
 * reset them.
 */
package com.framework.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.vending.AcknowledgeListener;
import com.google.vending.BillingStateListener;
import com.google.vending.ConsumeListener;
import com.google.vending.InAppSkuListener;
import com.google.vending.LaunchPurchaseTask;
import com.google.vending.Order;
import com.google.vending.OrderManager;
import com.google.vending.ProductStore;
import com.google.vending.PurchaseUpdateListener;
import com.google.vending.QueryPurchasesListener;
import com.google.vending.RequestProductsCallback;
import com.google.vending.ServerConfigListener;
import com.google.vending.SingleSkuListener;
import com.google.vending.SkuDetailsCallbackAdapter;
import com.plugin.analytics.AnalyticsControl;
import com.calbetor.lib.base.NetWorkHelper;
import com.calbetor.lib.base.OnCallBackListener;
import com.calbetor.lib.base.SharedPreferencesUtils;
import com.calbetor.lib.base.TimerTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements TPPurchasesResponseListener so that its own purchase queries under restoreGoodsTag
 * come back to onTPQueryPurchasesResponse.
 */
public class GooglePay implements TPPurchasesResponseListener {
    /**
     * reportResult treats 0 and 1 as success, -2 as cancel and any other code as failure.
     */
    private static int successCode = 0;  //支付成功
    private static int restoreCode = 1;  //仅恢复商品
    private static int failCode = -1;  //支付失败
    private static int cancelCode = -2;  //支付取消
    private static int unknownCode = -3;  //未知错误
    private static int retryLimit = 3;

    /**
     * Created lazily by getInstance; destroy sets it back to null, so a later call builds a fresh
     * instance with no client and no pay listener.
     */
    private static GooglePay instance;
    /**
     * Reset to false each time connectBilling starts a connection, and set through
     * setSubsSupported.
     */
    private boolean subsSupported = false;
    /**
     * Keyed by shop item id and filled only when launchBillingFlow returns OK. payForProductWithId
     * creates it when null, and destroy clears it and sets it to null.
     */
    private static Map<String, Product> products;
    private OnPayListener payListener = null;
    private static OnOrderUploadListener orderListener = null;
    /**
     * Built on first use by obtainBillingClient and set to null by destroy.
     */
    private BillingClient billingClient;
    /**
     * Both listeners are built once in the constructor with this instance; the connection listener
     * goes to startConnection and the purchase listener to the client builder.
     */
    private BillingClientStateListener connectionListener;
    private PurchasesUpdatedListener purchasesListener;
    /**
     * These tags route purchase query results: restoreGoodsTag is handled in
     * onTPQueryPurchasesResponse, querySubsTag matches an empty branch, and ownedProductsTag goes
     * to the caller's listener.
     */
    private static String restoreGoodsTag = "reStoreGoods";
    private static String querySubsTag = "querySubsProducts";
    private static String ownedProductsTag = "getOwnedProducts";
    /**
     * Blocks a second requestGoogleProducts until clearRequesting is called.
     */
    private static boolean requesting = false;
    /**
     * Set when products are requested before the client is ready; cleared by clearPendingRequest
     * or destroy.
     */
    private static boolean pendingRequest = false;
    /**
     * Stops connectBilling from calling startConnection again while a connection attempt is still
     * running.
     */
    private static boolean initConnecting = false;
    /**
     * connectionPending and startPending are both set with each connection start and cleared only
     * through their clear methods.
     */
    private static boolean connectionPending = false;
    private static boolean startPending = false;
    private static boolean consumeFlag = false;
    /**
     * Both counters are static, so their values are shared across instances and survive destroy.
     */
    private static int queryCount = 0;
    private static int consumeCount = 0;
    /**
     * Blocks a second requestServerData until clearServerRequesting is called.
     */
    private static boolean serverRequesting = false;
    /**
     * Set only by useCnServer; it picks the second endpoint in requestServerData.
     */
    public static boolean cnServer = false;
    /**
     * Holds the activity passed to initPaySDK. launchPurchase, payForProductWithId and
     * skipGooglePlayDetail use it as an Activity, and destroy sets it to null.
     */
    private static Context mContext;
    private static int limit = 35;

    /**
     * Passed to TimerTools.startTimer in initPaySDK.
     */
    private static OnCallBackListener timerCallback = new RequestProductsCallback();


    public GooglePay() {
        connectionListener = new BillingStateListener(GooglePay.this);
        purchasesListener = new PurchaseUpdateListener(GooglePay.this);
    }

    /**
     * Post-increment, so it returns the value before the step: if queryCount is 0 it returns 0 and
     * leaves 1.
     */
    public static int nextQueryCount() {
        return queryCount++;
    }

    /**
     * These static bridges give callers holding an instance access to private methods and fields.
     */
    public static BillingClient getBillingClient(GooglePay pay) {
        return pay.obtainBillingClient();
    }

    public static OnPayListener getPayListener(GooglePay pay) {
        return pay.payListener;
    }

    public static Map<String, Product> getProducts() {
        return products;
    }

    public static void connectBilling(GooglePay pay) {
        pay.connectBilling();
    }

    public static void reportResult(GooglePay pay, int code, String message) {
        pay.reportResult(code, message);
    }

    public static void launchPurchase(GooglePay pay, Product product, SkuDetails skuDetails) {
        pay.launchPurchase(product, skuDetails);
    }

    public static void querySkuDetails(GooglePay pay, List skus, String type, SkuDetailsCallback callback) {
        pay.querySkuDetails(skus, type, callback);
    }

    public static boolean isRequesting() {
        return requesting;
    }

    public static boolean isSubsSupported(GooglePay pay) {
        return pay.subsSupported;
    }

    /**
     * Returns the value just stored so it can be used inside an expression; the clear and reset
     * methods below return their new value for the same use.
     */
    public static boolean setSubsSupported(GooglePay pay, boolean supported) {
        pay.subsSupported = supported;
        return supported;
    }

    public static boolean setConsumeFlag(boolean flag) {
        consumeFlag = flag;
        return flag;
    }

    public static int getQueryCount() {
        return queryCount;
    }

    public static boolean clearRequesting() {
        requesting = false;
        return false;
    }

    public static int getLimit() {
        return limit;
    }

    public static boolean getConsumeFlag() {
        return consumeFlag;
    }

    public static int resetQueryCount() {
        queryCount = 0;
        return 0;
    }

    public static boolean clearInitConnecting() {
        initConnecting = false;
        return false;
    }

    /**
     * Post-increment like nextQueryCount: it returns the count before adding one.
     */
    public static int nextConsumeCount() {
        return consumeCount++;
    }

    public static boolean isStartPending() {
        return startPending;
    }

    public static int getConsumeCount() {
        return consumeCount;
    }

    public static boolean clearStartPending() {
        startPending = false;
        return false;
    }

    public static int resetConsumeCount() {
        consumeCount = 0;
        return 0;
    }

    public static boolean isPendingRequest() {
        return pendingRequest;
    }

    public static int getFailCode() {
        return failCode;
    }

    public static boolean clearPendingRequest() {
        pendingRequest = false;
        return false;
    }

    public static int getSuccessCode() {
        return successCode;
    }

    public static boolean isConnectionPending() {
        return connectionPending;
    }

    public static int getUnknownCode() {
        return unknownCode;
    }

    public static boolean clearConnectionPending() {
        connectionPending = false;
        return false;
    }

    public static int getCancelCode() {
        return cancelCode;
    }

    public static boolean clearServerRequesting() {
        serverRequesting = false;
        return false;
    }

    /**
     * Lazy creation with a plain null check and no locking.
     */
    public static GooglePay getInstance() {
        if (instance == null) {
            instance = new GooglePay();
        }
        return instance;
    }

    /**
     * mContext is set before connectBilling because obtainBillingClient builds the client from it.
     * A null activity returns before any state changes.
     */
    public static void initPaySDK(Activity context) {
        if (context == null) {
            return;
        }
        instance = GooglePay.getInstance();
        mContext = context;
        ProductStore.init(context);
        TimerTools.startTimer(timerCallback);
        instance.connectBilling();
        OrderManager.loadOrders(context);
        OrderManager.uploadPendingOrders(mContext);
    }

    public static void setPayListener(OnPayListener listener) {
        getInstance().payListener = listener;
    }

    public static OnPayListener getPayListener() {
        return getInstance().payListener;
    }

    public static void setOrderListener(OnOrderUploadListener listener) {
        orderListener = listener;
    }

    public static OnOrderUploadListener getOrderListener() {
        return orderListener;
    }

    /**
     * Ends the client connection and ignores any exception from it, then drops the products, the
     * client, the listener and the instance. Flags other than initConnecting and pendingRequest
     * keep their values.
     */
    public static void destroy() {
        initConnecting = false;
        mContext = null;
        pendingRequest = false;
        try {
            if (getInstance().billingClient != null) {
                getInstance().billingClient.endConnection();
            }
        } catch (Exception e) {
        }
        if (products != null) {
            products.clear();
        }
        products = null;
        getInstance().billingClient = null;
        getInstance().payListener = null;
        instance = null;
        ProductStore.destroy();
    }

    /**
     * 获取服务器数据
     *
     * @return 服务器json数据字符串
     */
    public static String getServerData() {
        return ProductStore.getLocalData();
    }

    public static String getGoogleLocalData() {
        return ProductStore.getGoogleLocalData();
    }

    public static void useCnServer() {
        cnServer = true;
    }

    /**
     * Starts a connection only when the client is not ready and no attempt is already running. It
     * resets subsSupported and consumeFlag and sets the pending flags before the asynchronous
     * startConnection.
     */
    private void connectBilling() {
        if (!obtainBillingClient().isReady() && !initConnecting) {
            subsSupported = false;
            initConnecting = true;
            reportEvent("init_google", "start");
            startPending = true;
            connectionPending = true;
            consumeFlag = false;
            obtainBillingClient().startConnection(connectionListener);
        }
    }

    /**
     * Results go to the given callback through SkuDetailsCallbackAdapter, which is built with this
     * instance.
     */
    private void querySkuDetails(final List<String> skus, String type, SkuDetailsCallback callback) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skus).setType(type);
        obtainBillingClient().querySkuDetailsAsync(params.build(), new SkuDetailsCallbackAdapter(GooglePay.this, callback));
    }

    /**
     * Casts mContext to Activity, so initPaySDK must have been given the current activity. On OK
     * it only records the product under its shop item id; the final result arrives later through
     * the purchases listener.
     */
    private void launchPurchase(Product product, SkuDetails skuDetails) {
        reportEvent("step", "6");
        BillingFlowParams build = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        BillingResult billingResult = obtainBillingClient().launchBillingFlow((Activity) mContext, build);
        int res = billingResult.getResponseCode();
        reportEvent("step", "7");
        String errMsg = "";
        if (res == BillingClient.BillingResponseCode.OK) {
            products.put(product.getShopItemId(), product);
            return;
        } else {
            // Codes not listed here leave errMsg empty, and reportResult replaces only null, so an
            // empty message reaches onPayFailed.
            switch (res) {
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    errMsg = "User pressed back or canceled a dialog";
                    break;
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    errMsg = "Network connection is down";
                    break;
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    errMsg = "Billing API version is not supported for the type requested";
                    break;
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    errMsg = "Requested product is not available for purchase";
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    errMsg = "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest";
                    break;
                case BillingClient.BillingResponseCode.ERROR:
                    errMsg = "Fatal error during the API action";
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    errMsg = "Failure to purchase since item is already owned";
                    break;
                default:
                    break;
            }
        }
        // The library's USER_CANCELED value is 1, the same as restoreCode, so it must be mapped to
        // cancelCode or reportResult would treat it as success.
        if (res == BillingClient.BillingResponseCode.USER_CANCELED) {
            reportResult(cancelCode, errMsg);
        } else {
            reportResult(res, errMsg);
        }
    }

    public static boolean supportSubs() {
        return getInstance().subsSupported;
    }

    /**
     * Returns without any report when the id or context is null. A product missing from
     * ProductStore is reported as failCode.
     */
    public static void payForProductWithId(String productId, String scene) {
        if (productId == null || mContext == null) {
            return;
        }
        GooglePay.reportEvent("step", "1");
        if (products == null) {
            products = new HashMap<>();
        }
        Product product = ProductStore.getProduct(productId);
        if (product == null) {
            getInstance().reportResult(failCode, "no get product");
            return;
        }
        GooglePay.reportEvent("step", "2");
        product.setScene(scene);
        SkuDetails skuDetails = ProductStore.getSkuDetails(product.getProductId());
        // getBaseBundle receives the cached SkuDetails, which may be null if details were never
        // loaded.
        Bundle bundle = product.getBaseBundle(skuDetails);
        // The submit event carries OrderManager's current purchase count under the same key that
        // recordPurchaseSuccess later stores.
        int count = OrderManager.getPurchaseCount(GooglePay.getContext());
        bundle.putInt("sdk_purchase_count", count);
        AnalyticsControl.sendThinkingDataEvent("sdk_purchase_submit", bundle);
        GooglePay pay = getInstance();
        GooglePay.reportEvent("step", "3");
        ((Activity) mContext).runOnUiThread(new LaunchPurchaseTask(pay, product));
    }

    /**
     * Returns false without checking the token when the SDK is not initialised.
     */
    public static boolean inspect(String purchaseToken) {
        if (mContext == null) {
            return false;
        }
        return OrderManager.inspect(purchaseToken);
    }

    /**
     * Runs two asynchronous queries, subscriptions first and then in-app, with the same listener
     * and tag.
     */
    public static void getOwnedProducts(TPPurchasesResponseListener purchasesResponseListener) {
        getInstance().queryPurchases(true, purchasesResponseListener, ownedProductsTag);
        getInstance().queryPurchases(false, purchasesResponseListener, ownedProductsTag);
    }

    /**
     * Sends a one-key JSON object such as {"step":"6"} as a p_event; any JSON or analytics
     * exception is swallowed.
     */
    public static void reportEvent(String key, String description) {
        try {
            JSONObject event = new JSONObject();
            event.put(key, description);
            AnalyticsControl.sendEvent("p_event", event.toString());
        } catch (Exception e) {
        }
    }

    /**
     * 请求商品信息
     */
    public static void requestGoogleProducts(List<Product> products, String group) {
        // The flag is set before any work and is not cleared on either path here.
        if (requesting) {
            return;
        }
        requesting = true;
        reportEvent("request_google", "1");
        ProductStore.cacheProducts(products);
        ProductStore.group = group;
        // If the client is not ready, pendingRequest marks the request as waiting for the
        // connection that connectBilling starts.
        BillingClient client = getInstance().obtainBillingClient();
        if (client.isReady()) {
            reportEvent("request_google", "2");
            queryInAppProducts();
        } else {
            reportEvent("request_google", "2.1");
            pendingRequest = true;
            getInstance().connectBilling();
        }
    }

    /**
     * Queries stored purchases first so that unfinished orders can be replayed, then asks for SKU
     * details of all cached in-app product ids.
     */
    private static void queryInAppProducts() {
        getInstance().queryStoredPurchases();
        reportEvent("request_google", "3");
        getInstance().querySkuDetails(ProductStore.getInAppProductIds(), BillingClient.SkuType.INAPP, new InAppSkuListener());
    }

    public static void queryInitialProducts() {
        queryInAppProducts();
    }

    /**
     * Parses a purchase JSON and finishes it with Play. A missing field, bad JSON or an unknown
     * product (null product) throws inside the try and returns before markConsumed.
     */
    public static void consumePurchase(String json) {
        String purchaseToken;
        String purchaseTime;
        boolean needConsume;
        int orderState;
        try {
            JSONObject object = new JSONObject(json);
            purchaseToken = object.getString("purchaseToken");
            purchaseTime = object.getString("purchaseTime");
            int purchaseState = object.getInt("purchaseState");
            String productId = object.getString("productId");
            Product product;
            if (object.has("developerPayload")) {
                String developerPayload = object.getString("developerPayload");
                JSONObject payInfo = new JSONObject(developerPayload);
                String shopItemId = payInfo.getString("shopItemId");
                // With a developer payload the product is found by the shopItemId inside it;
                // otherwise it is found by the store product id.
                product = ProductStore.getProduct(shopItemId);
            } else {
                product = ProductStore.findProductById(productId);
            }
            // needConsume is true for non-consumable products, which are acknowledged below, and
            // consumable ones are consumed instead.
            needConsume = !product.isConsumable();
            //订单状态:1、已购买;2、待确认
            orderState = purchaseState == 4 ? 2 : 1;
        } catch (Exception e) {
            return;
        }
        GooglePay pay = GooglePay.getInstance();
        // purchaseState 4 gives orderState 2 and skips both calls; any other state gives 1.
        // markConsumed still runs in both cases.
        if (1 == orderState) {
            if (needConsume) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
                AcknowledgeListener acknowledgeListener = new AcknowledgeListener(pay, purchaseToken);
                pay.obtainBillingClient().acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
            } else {
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                ConsumeListener consumeListener = new ConsumeListener(pay);
                pay.obtainBillingClient().consumeAsync(consumeParams, consumeListener);
            }
        }
        //更新订单数据
        OrderManager.markConsumed(purchaseTime);
    }

    /**
     * Does nothing without a pay listener. Success and restore both call onPaySuccess with the
     * message and differ only in the analytics value; other codes send an error event, with null
     * messages replaced.
     */
    private void reportResult(int code, String message) {
        if (payListener == null) {
            return;
        }
        if (code == successCode || code == restoreCode) {
            payListener.onPaySuccess(message);
            if (code == successCode) {
                reportEvent("success", "success");
            } else {
                reportEvent("success", "success_re");
            }
            return;
        }
        if (message == null) {
            message = "unknown error";
        }
        reportEvent("error", message);
        if (code == cancelCode) {
            payListener.onPayCancel();
        } else {
            payListener.onPayFailed(message);
        }
    }

    /**
     * Only restoreGoodsTag results do any work; an empty tag returns at once, and querySubsTag and
     * any other tag are ignored.
     */
    @Override
    public void onTPQueryPurchasesResponse(List<Purchase> list, String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if (TextUtils.equals(tag, restoreGoodsTag)) {
            for (int i = 0; i < list.size(); i++) {
                Purchase purchase = list.get(i);
                String json = purchase.getOriginalJson();
                // Decides by whether the raw JSON text contains the word acknowledged. A saved
                // order matched by purchase time supplies its JSON; otherwise product info is
                // attached from every cached product whose id is among the purchase's products.
                if (json.contains("acknowledged")) {
                    Order order = OrderManager.getOrder(purchase.getPurchaseTime());
                    if (order != null) {
                        json = order.json.toString();
                    } else {
                        Iterator<String> keys = ProductStore.products.keySet().iterator();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            Product product = ProductStore.products.get(key);
                            for (String pid : purchase.getProducts()) {
                                if (pid.equals(product.getProductId())) {
                                    SkuDetails skuDetails = ProductStore.getSkuDetails(pid);
                                    json = OrderManager.attachProductInfo(product, json, skuDetails);
                                    // This break leaves only the loop over the purchase's product
                                    // ids; the loop over cached products keeps going.
                                    break;
                                }
                            }
                        }
                    }
                    // Orders not yet completed are replayed to the pay listener as restores;
                    // completed but unacknowledged ones are finished through consumePurchase.
                    if (!OrderManager.isOrderCompleted(json)) {
                        reportResult(restoreCode, json);
                    } else if (!purchase.isAcknowledged()) {
                        //消掉未acknowledged订单
                        consumePurchase(json);
                    }
                } else {
                    //消掉陈旧的订单未被消掉缓存状态
                    if (OrderManager.isOrderCompleted(purchase.getOriginalJson())) {
                        // Any exception from consumePurchase is printed here and the restore check
                        // below still runs.
                        try {
                            consumePurchase(purchase.getOriginalJson());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The saved order for this purchase time is replayed as a restore only when
                    // its status is 0.
                    Order order = OrderManager.getOrder(purchase.getPurchaseTime());
                    if (order.status == 0) {
                        reportResult(restoreCode, order.json.toString());
                    }
                }
            }
        } else if (TextUtils.equals(tag, querySubsTag)) {
        }
    }

    /**
     * Does nothing before initPaySDK. The boolean picks SUBS or INAPP, and the listener carries
     * the callback and tag back when the query ends.
     */
    private void queryPurchases(boolean subs, final TPPurchasesResponseListener callback, String tag) {
        if (mContext == null) {
            return;
        }
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(subs ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP).build();
        QueryPurchasesListener listener = new QueryPurchasesListener(GooglePay.this, callback, tag);
        obtainBillingClient().queryPurchasesAsync(params, listener);
    }

    /**
     * Sends this instance as the callback so both results land in onTPQueryPurchasesResponse under
     * restoreGoodsTag.
     */
    private void queryStoredPurchases() {
        queryPurchases(true, this, restoreGoodsTag);
        queryPurchases(false, this, restoreGoodsTag);
    }

    /**
     * Posts {"_cloudApiVersion":4} to an endpoint string that is passed through NetWorkHelper.log1
     * before use; cnServer picks the second string. ServerConfigListener handles the reply.
     */
    public static void requestServerData() {
        if (serverRequesting) {
            return;
        }
        serverRequesting = true;
        reportEvent("request_server", "start");
        JSONObject json = new JSONObject();
        try {
            json.put("_cloudApiVersion", 4);
        } catch (Exception e) {
        }
        String hashUrl = "GnIK+FLFNHVeoxQGdUoHx0vtVMqTos8qaOijQ1zHp8XUDXM1Or0i1CNodfI=";
        if (cnServer) {
            hashUrl = "9UkETo2qSln1cUDjdCDbKhUQPRp9Cew0qEJBVYpdWucqC6cblhzMXJ+vHnt2Cud0";
        }
        NetWorkHelper.makeHttpPostRequest(mContext, NetWorkHelper.log1(hashUrl), json, new ServerConfigListener());
    }

    /**
     * Built from mContext with pending purchases enabled and the purchases listener attached, so
     * mContext must be set before the first call.
     */
    private BillingClient obtainBillingClient() {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mContext).setListener(purchasesListener).
                    enablePendingPurchases().build();
        }
        return billingClient;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Uses cached SKU details when present; otherwise it queries the single id as SUBS or INAPP
     * and lets SingleSkuListener continue. Any exception becomes failCode "pay failed".
     */
    public static void purchaseProduct(GooglePay instance, Product product) {
        try {
            SkuDetails skuDetails = ProductStore.getSkuDetails(product.getProductId());
            if (skuDetails == null) {
                List<String> skuIds = new ArrayList<>();
                skuIds.add(product.getProductId());
                String type = product.isSubProduct() ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
                instance.querySkuDetails(skuIds, type, new SingleSkuListener(instance, product));
            } else {
                instance.launchPurchase(product, skuDetails);
            }
        } catch (Exception e) {
            instance.reportResult(failCode, "pay failed");
        }
    }

    public static void skipGooglePlayDetail(String productId) {
        // Looks the id up in the map that launchPurchase fills, so only products launched in this
        // session are found, and by shop item id.
        Product product = products.get(productId);
        if (product == null) {
            return;
        }
        // Opens the Play subscriptions page with the product's store id and this app's package as
        // query parameters.
        StringBuilder sb = new StringBuilder();
        sb.append("https://play.google.com/store/account/subscriptions");
        sb.append("?sku=");
        sb.append(product.getProductId());
        sb.append("&package=");
        sb.append(mContext.getPackageName());
        Uri subscriptionUri = Uri.parse(sb.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, subscriptionUri);
        mContext.startActivity(intent);
    }

    /**
     * Adds the product's USD price to the stored running total and stores the purchase count. For
     * example, a stored total of 4.99 and a price of "0.99" give 5.98, and the count becomes
     * OrderManager's count plus one. The success event and user properties use the same values.
     * Any exception, such as a price string BigDecimal cannot parse, is ignored.
     */
    public static void recordPurchaseSuccess(Product product) {
        if (product == null) {
            return;
        }
        try {
            int orderCount = OrderManager.getPurchaseCount(mContext) + 1;
            SharedPreferencesUtils prefs = new SharedPreferencesUtils(GooglePay.getContext(), "user");
            float total = prefs.get("sdk_purchase_total", 0.0f);
            float money = new BigDecimal(product.getPriceUsd()).floatValue();
            total += money;
            prefs.put("sdk_purchase_total", total);
            prefs.put("sdk_purchase_count", orderCount);
            prefs.apply();
            SkuDetails details = ProductStore.getSkuDetails(product.getProductId());
            Bundle bundle = product.getBaseBundle(details);
            bundle.putInt("sdk_purchase_count", orderCount);
            AnalyticsControl.sendThinkingDataEvent("sdk_purchase_success", bundle);
            JSONObject properties = new JSONObject();
            properties.put("sdk_purchase_sum", Float.valueOf(total));
            properties.put("sdk_purchase_count", orderCount);
            AnalyticsControl.setUserProperties(mContext, properties);
        } catch (Exception ignored) {
        }
    }

    /**
     * The callback passed to querySkuDetails, which SkuDetailsCallbackAdapter wraps.
     */
    public interface SkuDetailsCallback {
        void onSkuDetails(List<SkuDetails> skuDetails, int responseCode);
    }
}
