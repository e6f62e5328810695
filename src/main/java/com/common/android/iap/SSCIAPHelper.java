/*
 * Connects in-app billing to a game engine (Cocos2d-x native methods, Unity messages or an
 * AndroidIAPListener) and to one of two backends: IabHelper when platformCode is 32, otherwise the
 * iap_amazon Purchase held in amazonPurchase. Callers must set platformCode and debug mode, call
 * initIAP, then onStartSetupBilling; the setup callback sets setupPrepared and bBillingAvailable,
 * which gate purchases and queries. Each request stores the caller's listener in a field and hands
 * an internal listener (_queryListener, finishedListener, _consumeListener) to the backend. Those
 * internal listeners update PurchaseDatabase, send analytics, forward to the caller's listener and
 * then report to the engine through the native* dispatch methods. lastPurchaseKey, cacheSkus and
 * the one-shot queryNative and consumeNative flags are shared between the request methods and
 * these callbacks.
 */
package com.common.android.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.iap_googleplay.IapHelper;
import com.common.android.iap_googleplay.PurchaseDatabase;
import com.common.android.iap_googleplay.SkuDetails;
import com.common.android.iap_gp_v5.IabHelper;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class also implements UnityIAPListener and the constructor registers it as its own
 * unityIAPListener, so Unity-bound events come back into the On* methods at the end of this class,
 * which turn them into JSON messages.
 */
public class SSCIAPHelper implements UnityIAPListener {
    private static final String TAG = "SSCIAPHelper";
    /**
     * Created only by init_IAP_GP and set to null by destory; every platformCode 32 path
     * dereferences it, so initIAP must run first.
     */
    public IabHelper mHelper;

    /**
     * Flow types understood by purchaseOrSubscription; an empty flow type falls back to
     * FLOW_TYPE_INAPP, and any other value launches nothing.
     */
    public static final String FLOW_TYPE_INAPP = "inapp";
    public static final String FLOW_TYPE_SUBS = "subs";
    /**
     * skuType values stored in cacheSkus; after a successful purchase only SKU_TYPE_UNMANAGE leads
     * to a consume call.
     */
    public static final String SKU_TYPE_UNMANAGE = "Unmanaged";   //消耗类商品
    public static final String SKU_TYPE_MANAGE = "Managed";     //非消耗型商品
    /**
     * Holds the most recently constructed helper; destory sets it back to null.
     */
    private static SSCIAPHelper instance;

    /**
     * 版本区分
     * 32为GooglePlay 33为亚马逊
     */
    public static int platformCode;
    protected Context mContext;
    /**
     * Overwritten by every purchaseOrSubscription call; it stands in for the SKU when the backend
     * returns no Purchase, and nativePurchaseFailed always reports it, even for a failure that
     * arrives through consume.
     */
    private String lastPurchaseKey;

    /**
     * One slot per kind of caller listener: each new request replaces the previous one, so
     * overlapping requests only notify the latest listener.
     */
    private OnIabPurchaseFinishedListener purchaseListener;
    private OnIabSetupFinishedListener setupListener;
    private QueryInventoryFinishedListener queryListener;
    private OnConsumeFinishedListener consumeListener;

    private boolean purchaseNative;
    /**
     * Set by onConsumePurchase_native; _consumeListener reports consumeSuccess or consumeFailed to
     * native code only while this is true, then clears it.
     */
    private boolean consumeNative;
    /**
     * Set by onQuery_Native; nativeQuerrySuccess and nativeQuerryFailed do nothing unless it is
     * true and clear it after reporting, so each native query gets one engine callback.
     */
    private boolean queryNative;
    /**
     * Internal listener for inventory queries. Analytics are keyed on response code 0. On success
     * each returned purchase is written to PurchaseDatabase and the SKU list goes to the engine.
     * The caller's queryListener is notified last.
     */
    protected QueryInventoryFinishedListener _queryListener = new QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            if (result.getResponse() == 0) {
                AnalyticsCenter.getInstace().sendEvent("iap", "restore", "success", -1);
            } else {
                AnalyticsCenter.getInstace().sendEvent("iap", "restore", "faild:network_error", -1);
            }
            if (result.isSuccess()) {
                List<Purchase> purchases = null;
                if (inventory != null) {
                    purchases = inventory.getAllPurchases();
                }
                if (purchases != null && !purchases.isEmpty()) {
                    PurchaseDatabase db = new PurchaseDatabase(mContext);
                    for (Purchase purchase : purchases) {

                        // Purchase state 2 is stored as 0 and every other state as 1; SKUs missing
                        // from the inventory keep whatever value the database already had.
                        if (purchase.getPurchaseState() == 2) {
                            //过滤掉已经退款的
                            db.updatePurchasedItem(purchase.getSku(), 0);
                        } else {
                            //PAID STATE
                            db.updatePurchasedItem(purchase.getSku(), 1);
                        }
                    }
                    db.close();
                }

                // A null inventory or purchase list is passed on as null, which
                // nativeQuerrySuccess reports as OnNoRestore.
                if (inventory != null && inventory.getAllPurchases() != null) {
                    nativeQuerrySuccess(convertInventory(inventory.getAllPurchases()));
                } else {
                    nativeQuerrySuccess(null);
                }

            } else {
                nativeQuerryFailed(false, result.getResponse());
            }

            // The caller's listener runs after the database and engine have been updated, so it
            // sees the refreshed local state.
            if (queryListener != null) {
                queryListener.onQueryInventoryFinished(result, inventory);
            }
        }
    };
    /**
     * Read only when the backend is created (initIAP, onStartSetupBilling), so setDebugMode must
     * come before those calls.
     */
    private boolean mIsDebugMode;
    private AndroidIAPListener androidIapListener;

    /**
     * Maps purchases to their SKUs in list order, e.g. purchases of "a" and "b" give {"a","b"}; a
     * null list gives null and an empty list gives an empty array.
     */
    private String[] convertInventory(List<Purchase> list) {
        String[] skus = null;
        if (list != null) {
            skus = new String[list.size()];
            for (int i = 0; i < list.size(); ++i) {
                skus[i] = list.get(i).getSku();
            }
        }
        return skus;
    }

    //---------------------------------------初始化设置---------------------------------------------


    public SSCIAPHelper(Context Context) {
        mContext = Context;
        cacheSkus = new HashMap<String, String>();
        setupPrepared = false;
        // The static instance is overwritten by each construction, so getInstance returns the
        // newest helper.
        instance = this;
        // Routes Unity dispatches into this class's own UnityIAPListener methods until
        // setUnityIAPListener replaces it.
        setUnityIAPListener(this);
    }


    /**
     * Returns null before the first construction and after destory.
     */
    public static SSCIAPHelper getInstance() {
        return instance;
    }


    /**
     * Receives every purchase result from both backends. The SKU comes from the Purchase, or from
     * lastPurchaseKey when the backend passes none. A null result is reported to the caller and
     * the engine as code 6.
     */
    private OnIabPurchaseFinishedListener finishedListener =
            new OnIabPurchaseFinishedListener() {

                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    if (result != null) {
                        String sku = null;
                        if (purchase != null) {
                            sku = purchase.getSku();
                        } else {
                            sku = lastPurchaseKey;
                        }

                        if (result.isSuccess()) {
                            Log.i(TAG, "purchase success: sku = " + sku + "; type = " + cacheSkus.get(sku));

                            //google平台下的消耗类商品，购买后调用消耗接口。
                            if (platformCode == 32
                                    && !mHelper.isDebugLog() && cacheSkus.get(sku).equals(SKU_TYPE_UNMANAGE)) {
                                // The caller and the engine hear about this purchase only when
                                // _consumeListener gets the consume result.
                                onConsumePurchase(purchase, _consumeListener);

                            } else {

                                // Non-consumed purchases are finished here: the cache entry is
                                // dropped, the database row is set to 1, then the caller and the
                                // engine are told.
                                cacheSkus.remove(sku);
                                PurchaseDatabase db = new PurchaseDatabase(mContext);
                                db.updatePurchasedItem(sku, 1);
                                db.close();
                                if (purchaseListener != null) {
                                    purchaseListener.onIabPurchaseFinished(result, purchase);
                                }
                                nativePurchaseSuccess(sku);
                            }
                            // Sent for every successful purchase, including those whose consume is
                            // still pending and may later fail.
                            AnalyticsCenter.getInstace().sendEvent("iap", "purchase", "success;" + sku, -1);

                        } else {
                            if (purchaseListener != null) {
                                purchaseListener.onIabPurchaseFinished(result, purchase);

                            }

                            nativePurchaseFailed(result.getResponse());
                            AnalyticsCenter.getInstace().sendEvent("iap", "purchase", "faild:network_error;" + sku, -1);

                            // The cacheSkus entry is kept on failure, so a later retry of the same
                            // key finds its type.
                            if (cacheSkus != null && !cacheSkus.isEmpty()) {
                                Log.i(TAG, "purchase failed: sku = " + sku + "; type = " + cacheSkus.get(sku));
                            }
                        }

                    } else {
                        if (purchaseListener != null) {
                            purchaseListener.onIabPurchaseFinished(new IabResult(6, null), purchase);
                        }
                        nativePurchaseFailed(6);
                    }

                }
            };

    /**
     * Finishes a consumable purchase once consume succeeds: the cache entry is dropped, then the
     * purchase listener, the consume listener, native consume code and the engine's
     * purchase-success path are told, in that order.
     */
    private OnConsumeFinishedListener _consumeListener = new OnConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result != null && result.isSuccess()) {
                cacheSkus.remove(purchase.getSku());

                if (purchaseListener != null) {
                    purchaseListener.onIabPurchaseFinished(result, purchase);

                }

                if (consumeListener != null) {
                    consumeListener.onConsumeFinished(purchase, result);
                }

                if (consumeNative) {
                    consumeSuccess(purchase.getSku());
                    consumeNative = false;
                }

                nativePurchaseSuccess(purchase.getSku());
            } else {

                if (purchaseListener != null) {
                    purchaseListener.onIabPurchaseFinished(result, purchase);
                }
                if (consumeListener != null) {
                    consumeListener.onConsumeFinished(purchase, result);
                }
                if (consumeNative) {
                    // A null result is reported to native code as code 6.
                    consumeFailed((result == null) ? 6 : result.getResponse(), purchase.getSku());
                    consumeNative = false;
                }

                nativePurchaseFailed(result.getResponse());
            }

        }
    };

    /**
     * Set to true by the setup callback whatever its outcome; bBillingAvailable holds the outcome.
     * Purchases and queries need both, while onConsumePurchase checks only this flag.
     */
    private boolean setupPrepared;
    /**
     * Gates NativeSetupFinished and nativeFinalize; init_IAP_GP resets it to false.
     */
    private boolean mBNativeInited;
    private OnIabSetupFinishedListener _setupListener = new OnIabSetupFinishedListener() {

        @Override
        public void onIabSetupFinished(IabResult result) {
            // Flags are set before the caller's setup listener runs, so that listener can start a
            // purchase or query right away.
            setupPrepared = true;
            bBillingAvailable = result.isSuccess();
            if (setupListener != null) {
                setupListener.onIabSetupFinished(result);
            }
            if (mBNativeInited) {
                NativeSetupFinished(result.isSuccess());
            }

        }
    };
    /**
     * Maps a requested key to its skuType while a purchase is in progress; a repeated key
     * overwrites the type, and success removes the entry.
     */
    private Map<String, String> cacheSkus;
    private UnityMessageListener unityMessageListener;
    private String gameObjName;
    private boolean bRestoreOrQuerry = true;

    /**
     * Tears down in order: native finalize, helper dispose (an in-progress exception is only
     * logged), Amazon purchase teardown, then the static instance. initIAP must run again before
     * any further billing call.
     */
    public void destory() {

        if (mBNativeInited) {
            nativeFinalize();
        }

        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }

        }
        mHelper = null;

        if (amazonPurchase != null) {
            amazonPurchase.destory();
        }
        amazonPurchase = null;

        instance = null;
    }

    private boolean bBillingAvailable = false;
    private boolean bAlphaTesting = false;

    /**
     * The engine is chosen in a fixed order: Cocos2d-x, Unity, then plain Android. The result code
     * becomes a message through ResponseCode.getMessage. The restore argument is not read.
     */
    private void nativeQuerryFailed(boolean restore, int resultCode) {
        if (!queryNative) return;
        if (AppPlateform.isCocos2dx()) {
            queryFailed(resultCode);
        } else if (AppPlateform.isUnity3D() && unityMessageListener != null) {
            if (unityIAPListener != null) {
                unityIAPListener.OnRestoreFailed(ResponseCode.getMessage(resultCode));
            }
        } else if (AppPlateform.isAndroid()) {
            if (getAndroidIapListener() != null) {
                getAndroidIapListener().OnRestoreFailed(ResponseCode.getMessage(resultCode));
            }
        }
        queryNative = false;
    }

    /**
     * A non-empty array becomes a list, e.g. {"a","b"} gives OnRestoreQuerrySuccess(["a","b"]); a
     * null or empty array gives OnNoRestore(null) instead.
     */
    private void nativeQuerrySuccess(String[] skus) {
        if (!queryNative) return;
        if (AppPlateform.isCocos2dx()) {
            querySuccess(skus);
        } else if (AppPlateform.isUnity3D() && unityMessageListener != null) {
            List<String> skuList = new ArrayList<>();
            if (skus != null && skus.length > 0) {
                for (int i = 0; i < skus.length; ++i) {
                    skuList.add(skus[i]);
                }
                if (!skuList.isEmpty()) {
                    if (unityIAPListener != null) {
                        unityIAPListener.OnRestoreQuerrySuccess(skuList);
                    }
                }
            } else {
                if (unityIAPListener != null) {
                    unityIAPListener.OnNoRestore(null);
                }
            }
        } else if (AppPlateform.isAndroid()) {
            if (getAndroidIapListener() != null) {
                List<String> skuList = new ArrayList<>();
                if (skus != null && skus.length > 0) {
                    for (int i = 0; i < skus.length; ++i) {
                        skuList.add(skus[i]);
                    }
                    if (!skuList.isEmpty()) {
                        getAndroidIapListener().OnRestoreQuerrySuccess(skuList);
                    }

                } else {
                    getAndroidIapListener().OnNoRestore(null);
                }
            }

        }
        queryNative = false;
    }

    /**
     * Answers come either from the local database or from the backend through _queryListener.
     * Without setup or billing, or without network, the caller gets code 11 or 10 and the engine
     * gets code 11. With bRestore on platform 32 the local database is tried first. Without
     * bRestore the backend is queried directly.
     */
    public void onQuery(boolean bRestore, QueryInventoryFinishedListener listener) {


        queryListener = listener;

        if (setupPrepared && bBillingAvailable) {

            if (bRestore) {
                if (platformCode == 32) {

                    PurchaseDatabase db = new PurchaseDatabase(mContext);
                    // Column 0 of each stored row is read as a SKU and wrapped in a Purchase that
                    // holds only that SKU.
                    Cursor c = db.queryAllPurchasedItems();
                    Inventory inventory = new Inventory();
                    while (c.moveToNext()) {
                        String sku = c.getString(0);
                        Purchase purchase = new Purchase(sku);
                        inventory.addPurchase(purchase);
                    }
                    c.close();
                    db.close();

                    //restore local data first if not in debug mode.
                    if (mHelper.isDebugLog() || !inventory.getAllPurchases().isEmpty()) {
                        if (queryListener != null) {
                            queryListener.onQueryInventoryFinished(
                                    new IabResult(0, null),
                                    inventory);
                        }

                        nativeQuerrySuccess(convertInventory(inventory.getAllPurchases()));

                        return;
                    }

                    if (Utils.checkNetwork(mContext)) {
                        try {
                            mHelper.queryInventoryAsync(_queryListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                            // Routing the in-progress exception through _queryListener with code 6
                            // means analytics, the engine failure and the caller's listener all
                            // fire, as for a backend failure.
                            _queryListener.onQueryInventoryFinished(new IabResult(6, e.getMessage()), null);
                        }
                    } else {
                        if (queryListener != null) {
                            queryListener.onQueryInventoryFinished(
                                    new IabResult(10,
                                            IabHelper.getResponseDesc(10)
                                    ), null);
                        }
                        // The caller's listener receives code 10 while the engine is given code 11
                        // for the same missing network.
                        nativeQuerryFailed(bRestore, 11);

                    }
                } else {
                    if (Utils.checkNetwork(mContext)) {
                        // For a restore on the non-32 backend the call is amazonPurchase.query;
                        // the non-restore branch below calls amazonPurchase.restore.
                        amazonPurchase.query(_queryListener);
                    } else {
                        if (queryListener != null) {
                            queryListener.onQueryInventoryFinished(
                                    new IabResult(10,
                                            IabHelper.getResponseDesc(10)
                                    ), null);
                        }
                        nativeQuerryFailed(bRestore, 11);

                    }
                }
            } else {
                if (Utils.checkNetwork(mContext)) {
                    if (platformCode == 32) {
                        try {
                            mHelper.queryInventoryAsync(_queryListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                            _queryListener.onQueryInventoryFinished(new IabResult(6, e.getMessage()), null);
                        }
                    } else if (platformCode == 33 && amazonPurchase != null) {
                        amazonPurchase.restore(_queryListener);

                    } else {
                        // Reached with network when platformCode is neither 32 nor 33, or when
                        // amazonPurchase was never created.
                        if (queryListener != null) {
                            queryListener.onQueryInventoryFinished(
                                    new IabResult(10,
                                            IabHelper.getResponseDesc(10)
                                    ), null);
                        }
                        nativeQuerryFailed(bRestore, 11);

                    }
                } else {
                    if (queryListener != null) {
                        queryListener.onQueryInventoryFinished(
                                new IabResult(10,
                                        IabHelper.getResponseDesc(10)
                                ), null);
                    }
                    nativeQuerryFailed(bRestore, 11);
                }
            }
        } else {
            // Setup not finished or billing unavailable: both the caller and the engine get code
            // 11.
            if (queryListener != null) {
                queryListener.onQueryInventoryFinished(
                        new IabResult(11,
                                IabHelper.getResponseDesc(11)
                        ), null);
            }
            nativeQuerryFailed(bRestore, 11);
        }
    }

    /*purchase onPurchase
        ||onPurchase_NAtive
        ||onSubscription
        ||onSbuscription_Native
        ||upgradeOrDowngradeSubscription
    * */
    private void nativePurchaseFailed(int response) {
        // Always reports lastPurchaseKey as the product, not the SKU of the event that failed.
        if (AppPlateform.isCocos2dx()) {
            Log.d(TAG, "purchase failed,product_id = " + lastPurchaseKey + ",response_index = " + response);
            purchaseFailed(lastPurchaseKey, response);

        } else if (AppPlateform.isUnity3D() && unityMessageListener != null) {
            //Unity的错误码
            if (unityIAPListener != null) {
                unityIAPListener.OnPurchaseFailed(lastPurchaseKey, response);
            }

        } else if (AppPlateform.isAndroid()) {
            if (getAndroidIapListener() != null) {
                getAndroidIapListener().OnPurchaseFailed(lastPurchaseKey, response);
            }
        }

    }

    /**
     * Uses the same engine order as the query dispatchers: Cocos2d-x, Unity with a message
     * listener, then plain Android.
     */
    private void nativePurchaseSuccess(String sku) {
        if (AppPlateform.isCocos2dx()) {
            purchaseSuccess(sku);

        } else if (AppPlateform.isUnity3D() && unityMessageListener != null) {
            if (unityIAPListener != null) {
                unityIAPListener.OnPurchaseSuccess(sku);
            }

        } else if (AppPlateform.isAndroid()) {
            if (getAndroidIapListener() != null) {
                getAndroidIapListener().OnPurchaseSuccess(sku);
            }

        }
    }

    /**
     * Used only inside the Unity branches, and those also require unityMessageListener to be set.
     */
    private UnityIAPListener unityIAPListener;

    /**
     * Must be forwarded from the activity's onActivityResult so IabHelper can finish the flows
     * started with request codes 1001 and 1002; other platforms ignore it.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (platformCode == 32) {
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * lastPurchaseKey, the cacheSkus entry and the listener are recorded before any check, so even
     * an early failure reports this key. On platform 32 an inapp flow uses request code 1001. A
     * subs flow uses 1002, and when oldSku is set the same launch also carries oldSku so it
     * replaces that subscription.
     */
    public void purchaseOrSubscription(final String flowType, final String key,
                                       final String skuType, final String oldSku, OnIabPurchaseFinishedListener listener) {
        final String flow_type = (TextUtils.isEmpty(flowType)) ? FLOW_TYPE_INAPP : flowType;

        lastPurchaseKey = key;
        cacheSkus.put(key, skuType);
        purchaseListener = listener;

        if (setupPrepared && bBillingAvailable) {

            if (Utils.checkNetwork(mContext)) {
                if (platformCode == 32) {
                    if (FLOW_TYPE_INAPP.equals(flow_type)) {
                        try {
                            // A non-Activity context falls back to the top activity from
                            // CustomActivityManager.
                            Activity activity = (mContext instanceof Activity) ? (Activity) mContext : CustomActivityManager.getInstance().getTopActivity();
                            // With no activity nothing is launched and no listener or engine
                            // callback fires; the cacheSkus entry stays.
                            if (activity != null) {
                                mHelper.launchPurchaseFlow(activity, key, 1001, finishedListener, "android_id");
                            }

                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                            finishedListener.onIabPurchaseFinished(new IabResult(6, e.getMessage()), null);
                        }
                    } else if (FLOW_TYPE_SUBS.equals(flow_type)) {
                        try {
                            Activity activity = (mContext instanceof Activity) ? (Activity) mContext : CustomActivityManager.getInstance().getTopActivity();
                            if (activity != null) {
                                if (oldSku == null) {
                                    mHelper.launchSubscriptionPurchaseFlow(activity, key, 1002,
                                            finishedListener, "android_id");
                                } else {
                                    //升级或降级购买
                                    mHelper.launchPurchaseFlow(activity,
                                            key,
                                            "subs",
                                            Arrays.asList(oldSku), 1002, finishedListener, "android_id");
                                }
                            }

                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                            finishedListener.onIabPurchaseFinished(new IabResult(6, e.getMessage()), null);
                        }
                    }

                } else if (platformCode == 33 && amazonPurchase != null) {
                    // The non-32 backend receives a Purchase built from the key, with skuType as
                    // its item type.
                    Purchase purchase = new Purchase(key);
                    purchase.mItemType = skuType;
                    amazonPurchase.singlePurchase(purchase, finishedListener);

                }
            } else {
                if (purchaseListener != null) {
                    purchaseListener.onIabPurchaseFinished(new IabResult(10,
                            IabHelper.getResponseDesc(10)
                    ), null);
                }
                // No network: the caller's listener gets code 10 and the engine gets code 11.
                nativePurchaseFailed(11);

            }
        } else {
            if (purchaseListener != null) {
                purchaseListener.onIabPurchaseFinished(
                        new IabResult(11,
                                IabHelper.getResponseDesc(11)
                        ), null);
            }
            nativePurchaseFailed(11);
        }
    }

    /**
     * 订阅商品
     *
     * @param key
     * @param listener
     */
    public void onSubscription(final String key, final String skuType, final OnIabPurchaseFinishedListener listener) {
        //1. 查询此商品的有效性
        String skuInfoPrefix = key.substring(0, key.lastIndexOf("."));
        // The prefix is the key up to its last dot, e.g. "vip.monthly" gives "vip"; a key without
        // a dot makes substring throw. If the query fails, only the engine is told (code 11); the
        // caller's listener is not called.
        querySubcriptionInfoWithCallback(new SubsQueryListener() {
            @Override
            public void onUnkownException() {
                TLog.d(TAG, "Query Subcription Info with unknown issue: may be no gp account login! ");
                //查询出现错误
                nativePurchaseFailed(11);
            }

            @Override
            public void onQuerySuccess(String sku, String id, boolean hasPay) {
                // sku here is the matched prefix, so an owned subscription under the same prefix
                // leads to a replacement, e.g. owning "vip.weekly" and buying "vip.monthly" calls
                // upgradeOrDowngradeSubscription("vip.weekly", "vip.monthly").
                if (hasPay && key.contains(sku)) {
                    //升级或者降级购买
                    TLog.d(TAG, "Subscription upgrade or downgrade ");
                    // The upgrade path passes a null listener, so the listener given to
                    // onSubscription is not notified; only the engine dispatch reports the result.
                    upgradeOrDowngradeSubscription(id, key);
                } else {
                    TLog.d(TAG, "Subscription directly ");
                    purchaseOrSubscription(FLOW_TYPE_SUBS, key, skuType, null, listener);
                }
            }
        }, skuInfoPrefix);


    }

    /**
     * A one-time purchase with no old SKU; the outcome arrives through finishedListener, and
     * possibly _consumeListener.
     */
    public void onPurchase(final String key,
                           final String skuType, final OnIabPurchaseFinishedListener listener) {
        purchaseOrSubscription(FLOW_TYPE_INAPP, key, skuType, null, listener);
    }

    /*end*/


    public void setPublicKey(String key) {
        // On platform 32 this must follow initIAP; before that the key is dropped with only an
        // error log.
        if (mHelper != null) {
            mHelper.setPublicKey(key);
        } else {
            Log.e(this.getClass().toString(), "mHelper is null!");
        }

    }

    private com.common.android.iap_amazon.Purchase amazonPurchase;

    /**
     * The result of setup reaches _setupListener on both paths; on the non-32 path the Amazon
     * instance is fetched again with the application context.
     */
    public void onStartSetupBilling() {
        if (platformCode == 32) {
            mHelper.startSetup(_setupListener);
        } else {
            amazonPurchase = com.common.android.iap_amazon.Purchase.getInstance(mContext.getApplicationContext(), getDebugMode());
            amazonPurchase.onStartSetupBilling(_setupListener);
        }
    }


    /**
     * Each call creates a fresh IabHelper, and debug logging is taken from mIsDebugMode, which
     * later decides whether purchases are consumed and whether restore reads only local data.
     */
    protected void init_IAP_GP() {
        mHelper = new IabHelper(mContext);

        mHelper.enableDebugLogging(getDebugMode());
        mBNativeInited = false;
    }

    private void init_IAP_Amazon() {
        amazonPurchase = com.common.android.iap_amazon.Purchase.getInstance(mContext, getDebugMode());
    }


    /**
     * Called only when AppPlateform reports Cocos2d-x, as are the other native callbacks below.
     */
    public native void querySuccess(String[] purchaseItems);

    public native void queryFailed(int resultCode);

    /**
     * Passes no Java listener, so the outcome is seen only through the engine dispatch.
     */
    public void onPurchase_Native(final String key, final String skuType) {
        onPurchase(key, skuType, null);
    }

    public void onSbuscription_Native(final String key, final String skuType) {
        onSubscription(key, skuType, null);
    }

    /**
     * Checks setupPrepared but not bBillingAvailable, and always goes through mHelper whatever
     * platformCode is. The listener gets a null purchase for code 11 (not set up) or code 10 (no
     * network), and gets the purchase for code 6 when another async operation is running.
     */
    public void onConsumePurchase(final Purchase purchase, final OnConsumeFinishedListener listener) {
        if (!setupPrepared) {
            if (listener != null) {
                listener.onConsumeFinished(null,
                        new IabResult(11, IapHelper.getResponseDesc(11)));
            }
            return;
        }

        if (Utils.checkNetwork(mContext)) {
            try {
                mHelper.consumeAsync(purchase, listener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onConsumeFinished(purchase, new IabResult(6, e.getMessage()));
                }
            }
        } else {
            if (listener != null) {
                listener.onConsumeFinished(null,
                        new IabResult(10,
                                IapHelper.getResponseDesc(10)));
            }

        }
    }

    public void onConsumePurchase_native(String key) {
        // The flag is set before the consume call so that a consume result seen by
        // _consumeListener is also reported to native code.
        consumeNative = true;
        onConsumePurchase(new Purchase(key), null);
    }

    /**
     * Only platform 32 queries product details, and only Unity receives the result. Other
     * platforms with setup done get no callback at all, and a null SKU array returns silently.
     */
    public void queryProductsInfo(String... skus) {
        if (setupPrepared && bBillingAvailable) {
            if (skus == null) return;

            if (platformCode == 32) {
                final List<String> finalSkus = Arrays.asList(skus);
                try {
                    // Requests product details for the given SKUs and no subscription SKUs; the
                    // listener turns them into a JSON array.
                    mHelper.queryInventoryAsync(true, finalSkus, null, new QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            String json = "";
                            if (inventory != null) {
                                JSONArray array = new JSONArray();
                                for (String sku : finalSkus) {
                                    SkuDetails details = inventory.getSkuDetails(sku);
                                    // SKUs without details are skipped, e.g. asking for "a" and
                                    // "b" when only "a" is known sends a one-element array.
                                    if (details != null) {
                                        JSONObject object = new JSONObject();
                                        try {
                                            object.put("localizedPrice", details.getPrice());
                                            object.put("localizedDescription", details.getDescription());
                                            object.put("localizedTitle", details.getTitle());
                                            object.put("localeId", details.getPriceCurrencyCode());
                                            object.put("productId", details.getSku());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        array.put(object);
                                    }
                                }

                                // An empty array is sent as "", the same payload
                                // notifyProductInfosQueryFailed sends.
                                if (array.length() > 0) {
                                    json = array.toString();
                                }
                            }

                            if (AppPlateform.isUnity3D()) {
                                if (getUnityMessageListener() != null) {
                                    getUnityMessageListener().sendMessage(getGameObjName(), "OnProductsInfos", json);
                                }
                            }
                        }
                    });
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                    notifyProductInfosQueryFailed();
                }
            }
        } else {
            notifyProductInfosQueryFailed();
        }
    }

    /**
     * Reads platformCode and mIsDebugMode, so both must be set before this call.
     */
    public void initIAP() {
        if (platformCode == 32) {
            init_IAP_GP();
        } else {
            init_IAP_Amazon();
        }
    }

    /**
     * Only Unity gets a message (an empty OnProductsInfos payload); Cocos2d-x and plain Android
     * just log.
     */
    private void notifyProductInfosQueryFailed() {
        if (AppPlateform.isCocos2dx()) {
            Log.d(TAG, "query products info failed, cocos2dx does not implement!");
        } else if (AppPlateform.isUnity3D()) {
            if (getUnityMessageListener() != null) {
                getUnityMessageListener().sendMessage(getGameObjName(), "OnProductsInfos", "");
            }

        } else if (AppPlateform.isAndroid()) {
            Log.d(TAG, "query products info failed, android native does not implement!");
        }
    }

    /**
     * Marks every requested prefix invalid. One prefix gives a flat object
     * {"is_valid":"0","id_prefix":p,"id":""}; several, or none, give {"subs":[...]} with one such
     * object each. On Android each prefix is reported through onSubscriptionInvalid.
     */
    private void notifySubscriptionQueryFailed(String... skuInfoPrefix) {
        List<String> tmpSkus = Arrays.asList(skuInfoPrefix);
        //这里会通知 订阅无效信息， 如果是客户端直接调用的接口没有必要回调
        if (AppPlateform.isUnity3D()) {
            JSONObject json = new JSONObject();

            if (tmpSkus.size() == 1) {
                try {
                    json.put("is_valid", "0");
                    json.put("id_prefix", tmpSkus.get(0));
                    json.put("id", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONArray subArray = new JSONArray();
                    for (String iter_sku : tmpSkus) {
                        JSONObject subObj = new JSONObject();
                        subObj.put("is_valid", "0");
                        subObj.put("id_prefix", iter_sku);
                        subObj.put("id", "");
                        subArray.put(subObj);
                    }

                    json.putOpt("subs", subArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (getUnityMessageListener() != null) {
                getUnityMessageListener().sendMessage(getGameObjName(), "OnSubscriptionStatus", json.toString());
            }
        } else if (AppPlateform.isAndroid()) {
            if (getAndroidIapListener() != null) {
                for (String iter_val : tmpSkus) {
                    getAndroidIapListener().onSubscriptionInvalid(iter_val);
                }
            }
        }

    }


    /**
     * The prefixes are also passed to the query as subscription SKUs. With a subsQueryListener,
     * results and failures go only to it; without one, they go to the engine. A non-32 platform
     * with setup done produces no callback.
     */
    private void querySubcriptionInfoWithCallback(final SubsQueryListener subsQueryListener, final String... skuInfoPrefix) {
        if (setupPrepared && bBillingAvailable) {
            if (skuInfoPrefix == null) return;
            final List<String> tmpSkus = Arrays.asList(skuInfoPrefix);
            if (platformCode == 32) {
                try {
                    mHelper.queryInventoryAsync(true, null, tmpSkus, new QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            Log.d(TAG, "Query inventory finished.");
                            // A helper disposed by destory while the query ran drops the result.
                            if (mHelper == null) return;

                            // Is it a failure?
                            if (result.isFailure()) {
                                Log.e(TAG, "Failed to query inventory: " + result);
                                if (subsQueryListener != null) {
                                    subsQueryListener.onUnkownException();
                                } else {
                                    notifySubscriptionQueryFailed(skuInfoPrefix);
                                }
                                return;
                            }

                            Log.d(TAG, "Query inventory was successful.");
                            Map<String, SubscriptionItem> subscriptionItemMap = new HashMap<>();


                            List<Purchase> purchases = inventory.getAllPurchases();
                            if (purchases != null && !purchases.isEmpty()) {
                                for (Purchase bean : purchases) {
                                    Log.d(TAG, "bean = " + bean.toString());
                                    // Non-subscription purchases are ignored when building the
                                    // validity map.
                                    if (!bean.getItemType().equals("subs")) {
                                        continue;
                                    }


                                    for (String iter : tmpSkus) {
                                        // A subscription is valid for a prefix when its SKU starts
                                        // with it, e.g. prefix "vip" matches "vip.weekly"; if
                                        // several purchases match one prefix, the last one in the
                                        // list wins.
                                        if (bean.getSku().startsWith(iter)) {
                                            SubscriptionItem subscriptionItem = new SubscriptionItem();
                                            subscriptionItem.setId(bean.getSku());
                                            subscriptionItem.setIsValid("1");
                                            subscriptionItem.setPreFix(iter);
                                            subscriptionItemMap.put(iter, subscriptionItem);
                                        }
                                    }

                                }
                            }

                            //将未查询到的剩余配置
                            for (String str : tmpSkus) {
                                if (!subscriptionItemMap.containsKey(str)) {
                                    SubscriptionItem subscriptionItem = new SubscriptionItem();
                                    subscriptionItem.setId("");
                                    subscriptionItem.setIsValid("0");
                                    subscriptionItem.setPreFix(str);
                                    subscriptionItemMap.put(str, subscriptionItem);
                                }
                            }

                            String json = "";
                            Set<String> sets = subscriptionItemMap.keySet();
                            JSONObject jsonObj = new JSONObject();

                            // A single prefix is reported as a flat object; several use a "subs"
                            // array, whose order follows HashMap iteration rather than the order
                            // requested.
                            if (subscriptionItemMap.size() == 1) {
                                for (String set : sets) {
                                    SubscriptionItem tmpItem = subscriptionItemMap.get(set);
                                    if (tmpItem != null) {
                                        try {
                                            jsonObj.put("is_valid", tmpItem.getIsValid());
                                            jsonObj.put("id", tmpItem.getId());
                                            jsonObj.put("id_prefix", tmpItem.getPreFix());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // The callback fires once per prefix with its validity, so
                                        // onSubscription sees exactly one call for its single
                                        // prefix.
                                        if (subsQueryListener != null) {
                                            subsQueryListener.onQuerySuccess(tmpItem.getPreFix(),
                                                    tmpItem.getId(),
                                                    "1".equals(tmpItem.getIsValid()));
                                        }
                                    }
                                }

                            } else {
                                try {
                                    JSONArray subArray = new JSONArray();
                                    for (String set : sets) {
                                        SubscriptionItem tmpItem = subscriptionItemMap.get(set);
                                        if (tmpItem != null) {
                                            JSONObject subObj = new JSONObject();
                                            subObj.put("is_valid", tmpItem.getIsValid());
                                            subObj.put("id_prefix", tmpItem.getPreFix());
                                            subObj.put("id", tmpItem.getId());
                                            subArray.put(subObj);
                                            if (subsQueryListener != null) {
                                                subsQueryListener.onQuerySuccess(tmpItem.getPreFix(),
                                                        tmpItem.getId(),
                                                        "1".equals(tmpItem.getIsValid()));
                                            }
                                        }
                                    }

                                    jsonObj.putOpt("subs", subArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            json = jsonObj.toString();

                            Log.d(TAG, "json = " + json);
                            // Engine notification happens only when no callback was given; Android
                            // reports in the order the prefixes were requested.
                            if (subsQueryListener == null) {
                                TLog.d(TAG, "querySubcriptionInfo success, notify engine with valid subscription status");
                                if (AppPlateform.isUnity3D()) {
                                    if (getUnityMessageListener() != null) {
                                        getUnityMessageListener().sendMessage(getGameObjName(), "OnSubscriptionStatus", jsonObj.toString());
                                    }

                                } else if (AppPlateform.isAndroid()) {
                                    if (getAndroidIapListener() != null) {

                                        for (String iter_val : tmpSkus) {
                                            if (subscriptionItemMap.containsKey(iter_val) && "1".equals(subscriptionItemMap.get(iter_val).getIsValid())) {
                                                getAndroidIapListener().onSubscriptionValid(iter_val);
                                            } else {
                                                getAndroidIapListener().onSubscriptionInvalid(iter_val);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    });
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                    if (subsQueryListener != null) {
                        subsQueryListener.onUnkownException();
                    } else {
                        notifySubscriptionQueryFailed(skuInfoPrefix);
                    }
                }
            }
        } else {
            if (subsQueryListener != null) {
                subsQueryListener.onUnkownException();
            } else {
                TLog.d(TAG, "querySubcriptionInfo failed, notify engine with invalid subscription status");
                notifySubscriptionQueryFailed(skuInfoPrefix);
            }
        }
    }

    /**
     * Unity引用路径，用来通知订阅是否有效  ---> OnSubscriptionStatus
     *
     * @param skuInfoPrefix 0 或者N个
     */
    public void querySubscriptionInfo(String... skuInfoPrefix) {
        // Engine-facing entry point: with no callback the result is sent as an
        // OnSubscriptionStatus message on Unity, or through onSubscriptionValid and
        // onSubscriptionInvalid on Android.
        querySubcriptionInfoWithCallback(null, skuInfoPrefix);
    }


    /**
     * Returns true when now is at or past purchase time plus a period chosen by the SKU text.
     * Alpha testing uses 5 minutes for weekly and monthly and 30 for yearly; otherwise 7 days, 1
     * month or 1 year. A SKU with none of these words is expired as soon as its purchase time has
     * passed, and a null purchase is expired.
     */
    private boolean isSubscriptionExpired(Purchase purchase) {
        if (purchase == null) {
            return true;
        }
        Calendar start = Calendar.getInstance();
        start.setTime(new Date(purchase.getPurchaseTime()));
        // end is the same Calendar object as start, so the add calls below move it in place.
        Calendar end = start;

        String skuNeedToday = purchase.getSku().toLowerCase();
        boolean bAlphaTest = isAlphaTesting();
        if (bAlphaTest) {
            if (skuNeedToday.contains("weekly")) {
                end.add(Calendar.MINUTE, 5);
            } else if (skuNeedToday.contains("monthly")) {
                end.add(Calendar.MINUTE, 5);
            } else if (skuNeedToday.contains("yearly")) {
                end.add(Calendar.MINUTE, 30);
            }
        } else {
            if (skuNeedToday.contains("weekly")) {
                end.add(Calendar.DATE, 7);
            } else if (skuNeedToday.contains("monthly")) {
                end.add(Calendar.MONTH, 1);
            } else if (skuNeedToday.contains("yearly")) {
                end.add(Calendar.YEAR, 1);
            }
        }

        Date endDate = end.getTime();
        Date todayDate = new Date();

        long duration = todayDate.getTime() - endDate.getTime();
        return duration >= 0 ? true : false;
    }


    /**
     * The field is read when setup completes, so it must be set before the setup callback runs.
     */
    public void setSetupBillingListener(
            OnIabSetupFinishedListener listener) {
        setupListener = listener;
    }


    public boolean getDebugMode() {
        return mIsDebugMode;
    }

    public void setDebugMode(boolean bDebug) {
        mIsDebugMode = bDebug;
    }

    public boolean isAlphaTesting() {
        return bAlphaTesting;
    }

    /**
     * Stored for isSubscriptionExpired and passed to an existing IabHelper; a helper created later
     * by init_IAP_GP does not get the value.
     */
    @Deprecated
    public void setAlphaTesting(boolean bTesting) {
        bAlphaTesting = bTesting;
        if (mHelper != null) {
            mHelper.setAlphaTesting(bTesting);
        }
    }


    public void initNativeEnv() {
        // Only calls the native init; mBNativeInited is not changed here.
        nativeInit();

    }

    private native void nativeInit();

    private native void nativeFinalize();

    public native void NativeSetupFinished(boolean success);

    public native void purchaseFailed(String productId, int response);

    public native void purchaseSuccess(String key);

    public native void consumeFailed(int response, String productID);

    public native void consumeSuccess(String productID);

    public UnityMessageListener getUnityMessageListener() {
        return unityMessageListener;
    }

    public void setUnityMessageListener(UnityMessageListener unityMessageListener) {
        this.unityMessageListener = unityMessageListener;
    }

    /**
     * Target object name for every Unity sendMessage call, so it must be set before Unity traffic
     * starts.
     */
    public String getGameObjName() {
        return gameObjName;
    }

    public void setGameObjName(String gameObjName) {
        this.gameObjName = gameObjName;
    }

    /**
     * Sends {"product_id":id} as OnPurchaseSuccess, e.g. "gem" gives {"product_id":"gem"}.
     */
    @Override
    public void OnPurchaseSuccess(String productId) {
        if (unityMessageListener != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("product_id", productId);

                String result = json.toString();

                unityMessageListener.sendMessage(getGameObjName(), "OnPurchaseSuccess", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Adds the numeric code, e.g. {"product_id":"gem","response_index":6}.
     */
    @Override
    public void OnPurchaseFailed(String productId, int resultCode) {
        if (unityMessageListener != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("product_id", productId);
                json.put("response_index", resultCode);

                String result = json.toString();
                Log.d(TAG, result);
                unityMessageListener.sendMessage(getGameObjName(), "OnPurchaseFailed", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void OnQuerySuccess(List<String> purchaseItems) {
        if (unityMessageListener != null) {
            // Null or empty lists send nothing.
            if (purchaseItems == null || purchaseItems.isEmpty()) {
                return;
            }

            try {
                JSONObject json = new JSONObject();
                JSONArray array = new JSONArray(purchaseItems);
                json.put("product_ids", array);

                String result = json.toString();

                unityMessageListener.sendMessage(getGameObjName(), "OnQuerySuccess", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The Unity path passes a message from ResponseCode.getMessage, which ends up under the
     * "product_id" key.
     */
    @Override
    public void OnRestoreFailed(String productId) {
        if (unityMessageListener != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("product_id", productId);

                String result = json.toString();

                unityMessageListener.sendMessage(getGameObjName(), "OnRestoreFailed", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void OnRestoreSuccess(String productId) {
        if (unityMessageListener != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("product_id", productId);

                String result = json.toString();

                unityMessageListener.sendMessage(getGameObjName(), "OnRestoreSuccess", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The argument is ignored and an empty payload is sent.
     */
    @Override
    public void OnNoRestore(String productId) {
        if (unityMessageListener != null) {
            unityMessageListener.sendMessage(getGameObjName(), "OnNoRestore", "");
        }
    }


    /**
     * Sent to Unity as "OnRestoreQuerySuccess", spelled differently from this method; empty lists
     * are dropped, because nativeQuerrySuccess reports those as OnNoRestore.
     */
    @Override
    public void OnRestoreQuerrySuccess(List<String> productId) {
        if (unityMessageListener != null) {
            if (productId == null || productId.isEmpty()) {
                return;
            }
            try {
                JSONObject json = new JSONObject();
                JSONArray array = new JSONArray(productId);
                json.put("product_ids", array);

                String result = json.toString();

                unityMessageListener.sendMessage(getGameObjName(), "OnRestoreQuerySuccess", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Replacing the listener removes the default route through this class's JSON senders.
     */
    public void setUnityIAPListener(UnityIAPListener unityIAPListener) {
        this.unityIAPListener = unityIAPListener;
    }


    public AndroidIAPListener getAndroidIapListener() {
        return androidIapListener;
    }

    public void setAndroidIapListener(AndroidIAPListener androidIapListener) {
        this.androidIapListener = androidIapListener;
    }


    //暴露给客户端用于升级或降级购买
    public void upgradeOrDowngradeSubscription(String oldSKU, String currentSKU) {
        // Empty SKUs return silently. Both SKUs must share the prefix before their last dot, e.g.
        // "vip.monthly" to "vip.yearly" proceeds while "vip.monthly" to "pro.yearly" is only
        // logged; a SKU without a dot makes substring throw.
        if (TextUtils.isEmpty(oldSKU) || TextUtils.isEmpty(currentSKU)) {
            return;
        }

        String oldSkuPrefix = oldSKU.substring(0, oldSKU.lastIndexOf("."));
        String currentSkuPrefix = currentSKU.substring(0, currentSKU.lastIndexOf("."));

        if (!oldSkuPrefix.equals(currentSkuPrefix)) {
            Log.e(TAG, "upgrade or downgrade the subscription should be among the same type ! ");
            return;
        }
        // Starts a subs flow with SKU_TYPE_MANAGE, so no consume follows, and with a null
        // listener, so the result reaches only the engine dispatch.
        purchaseOrSubscription(FLOW_TYPE_SUBS, currentSKU, SKU_TYPE_MANAGE, oldSKU, null);
    }

    //-------------------------------------Android版本的调用--------------------------------------

    public void onQuery_Native(boolean bRestore) {//查询目前商品的购买情况
        // The flag is set before onQuery because its failure paths can report synchronously
        // through nativeQuerryFailed.
        queryNative = true;
        onQuery(bRestore, null);
    }

}
