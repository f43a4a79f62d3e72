/*
 * Runs Google Play in-app billing for the game through IabHelper and reports results to the Unity
 * object NPlatform as PurchaseHandle messages. Init must come first, with an Activity as context:
 * it sets up the helper, and a successful setup queries the fixed SKU list so that localized
 * prices fill productsMap. A purchase starts in launchPurchaseFlow and comes back through
 * handleActivityResult to mPurchaseFinishedListener. It is then kept in purchaseMap until the game
 * calls consumePurchased, whose listener removes it once consumption succeeds. queryPurchased
 * reports owned purchases again, and the static maps and counter are kept across repeated Init
 * calls.
 */
package com.fenvira.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.fenvira.util.NLog;
import com.fenvira.util.google.IabHelper;
import com.fenvira.util.google.IabResult;
import com.fenvira.util.google.Inventory;
import com.fenvira.util.google.Purchase;
import com.fenvira.util.google.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NGooglePay {
    // request code for the purchase flow
    private static final int REQUEST_CODE = 10001;

    private static final String TAG = "GooglePay";

    /**
     * Result codes placed in the code field of each PurchaseHandle message.
     */
    private final int PaySuccess = 1;
    private final int PayFail = 201;

    static NGooglePay m_instance = null;

    private Activity mActivity;
    private Context mContext;
    private IabHelper mHelper;

    /**
     * Maps each SKU to its localized price text. It is null until the first inventory query
     * succeeds and is replaced by each later successful query.
     */
    private static Map<String, String> productsMap = null;//有物品 游戏从此map中读取
    /**
     * Counts price query attempts. queryInventory issues a query only while the incremented count
     * is below 4, so starting from 0 it allows three. A success sets it to 99. Being static, it is
     * not reset by Init or helperSetup.
     */
    private static int loadProductFailCount = 0;
    /**
     * The SKUs to query, filled once; later Init calls keep the existing list.
     */
    private static List<String> listProduct = null;
    /**
     * Maps each SKU to its latest unconsumed purchase. It is filled by purchases and
     * queryPurchased and emptied by successful consumes. A newer purchase of the same SKU replaces
     * the older entry.
     */
    private static Map<String,Purchase> purchaseMap = new HashMap<>();

    public static NGooglePay Instance() {
        if (m_instance == null)
            m_instance = new NGooglePay();

        return m_instance;
    }

    void Init(Context context) {
        mContext = context;
        // The cast means a context that is not an Activity throws ClassCastException. Each call
        // builds a new IabHelper and starts setup again.
        mActivity = (Activity) context;

        if (listProduct == null) {
            listProduct = new ArrayList<>();
            listProduct.add("hyperheroes001");
            listProduct.add("hyperheroes002");
            listProduct.add("hyperheroes003");
            listProduct.add("hyperheroes004");
            listProduct.add("hyperheroes005");
            listProduct.add("hyperheroes006");
            listProduct.add("hyperheroes007");
            listProduct.add("hyperheroes008");
            listProduct.add("hyperheroes009");
            listProduct.add("hyperheroes010");
            listProduct.add("hyperheroes011");
            listProduct.add("hyperheroes012");
            listProduct.add("hyperheroes013");
            listProduct.add("hyperheroes014");
            listProduct.add("hyperheroes015");
            listProduct.add("hyperheroes016");
            listProduct.add("hyperheroes017");
            listProduct.add("hyperheroes018");
            listProduct.add("hyperheroes019");
            listProduct.add("hyperheroes020");
            listProduct.add("hyperheroes021");
            listProduct.add("hyperheroes023");
            listProduct.add("hyperheroes024");
            listProduct.add("hyperheroes025");
            listProduct.add("hyperheroes026");
            listProduct.add("hyperheroes027");
            listProduct.add("hyperheroes028");
            listProduct.add("hyperheroes029");
            listProduct.add("hyperheroes030");
            listProduct.add("hyperheroes032");
        }

        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1iQMypeS0wO2iDwSEQmSo/qAARsfHaRb/4Zy8k4uoFDzYPUZnZicVCCD/t+Yb0EhqhP35XdMG6BILNezGVtIhUe9JjZRtQ+7+s/bQJOTZFjepRRxcyo/gxYCEvpRbgl/W1xjcTgWyO2Le1P4XwNMcFltbD8BTP4Wij7r11J1Bm0y9LvtONQI6yVdNFP6OLBFJ4t3KVNa7w9nj48CEfVDdpv1YBPrBEDQuerUSZ/jxyCXOUfMDnFjo6+6CCMs0cBOv4N3gQVdfltRm7TJJJ9lrlBOy7e4gw87jYtAAz8yxaScHbqn2c0vaQ6wfLhVU8cO18nleL/u1B1f2yuS3Kj4ewIDAQAB";
        // The Base64 public key is handed to IabHelper together with the context.
        mHelper = new IabHelper(mContext, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        helperSetup();
    }

    /**
     * False while setup is running or after it failed; purchase refuses to start a flow until it
     * is true.
     */
    private boolean isSetupOk = false;

    void helperSetup() {
        //设置为不成功，防止短时间内多次重连
        isSetupOk = false;
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                NLog.d(TAG, "Setup finished. result:" + result);
                // On success this records readiness and, unless the helper was cleared, starts the
                // price query.
                isSetupOk = result.isSuccess();
                if (!result.isSuccess()) {
                    NLog.d(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                if (mHelper != null) {
                    queryInventory();
                }
            }
        });
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            NLog.d(TAG, "Query inventory finished. result: " + result);

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) {
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                //错误为其他问题，继续访问消耗列表，防止未知错误导致不能获得该商品
                queryInventory();
                NLog.d(TAG, "Failed to query inventory.");
                return;
            }

            NLog.d(TAG, "Query inventory was successful.");

            // Raising the counter far above the limit stops queryInventory from querying again
            // after one success.
            loadProductFailCount = 99;

            // A fresh map, so SKUs missing from this result lose any earlier price. SKUs without
            // details are left out, and getProductLocalePrice returns "" for them.
            productsMap = new HashMap<>();
            for (int i = 0; i < listProduct.size(); i++) {
                SkuDetails skuDetails = inventory.getSkuDetails(listProduct.get(i));
                if (skuDetails != null) {
                    productsMap.put(skuDetails.getSku(), skuDetails.getPrice());
                }
            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            NLog.d(TAG, "Purchase finished. result: " + result + ", purchase: " + purchase);
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                return;
            }

            // A failed flow reports code 201 with an empty product and empty data.
            if (result.isFailure()) {
                NLog.d(TAG, "Failed to purchase.");
                sendToGame(PayFail, "", null);
                return;
            }

            NLog.d(TAG, "Purchase successful.");

            // The purchase is stored before the game hears of it, so consumePurchased can find it
            // when the game answers.
            purchaseMap.put(purchase.getSku(),purchase);
            sendToGame(PaySuccess, purchase.getSku(), purchase);
        }
    };

    /**
     * Each call, including the retries below, raises the counter first, so retries after an
     * exception stop at the same limit. Tracing from 0: calls 1, 2 and 3 query, and the fourth
     * sees 4 and does nothing.
     */
    void queryInventory() {
        loadProductFailCount++;
        NLog.d(TAG, "reuest loadProductFailCount: " + loadProductFailCount);
        if (loadProductFailCount < 4) {
            try {
                // Asks for SKU details, passing the same list as both the item SKUs and the
                // subscription SKUs.
                mHelper.queryInventoryAsync(true, listProduct, listProduct, mGotInventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                NLog.e(TAG, "Error querying inventory. Another async operation in progress. " + "IabAsyncInProgressException：" + e);
                queryInventory();
            }catch (Exception e) {
                NLog.e(TAG, "Error querying inventory. Another async operation in progress. " + "Exception：" + e);
                queryInventory();
            }
        }
    }

    /**
     * Queries ownership without SKU details. For each listed SKU still owned, it stores the
     * purchase and sends PaySuccess again, so an unconsumed purchase is reported on every call.
     * Errors are only logged, with no retry.
     */
    void queryPurchased(){
        try {
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener(){
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    NLog.d(TAG, "Query Purchased finished. result: " + result);
                    if (mHelper == null) {
                        return;
                    }

                    if (result.isFailure()) {
                        NLog.d(TAG, "Failed to Query Purchased");
                        return;
                    }

                    NLog.d(TAG, "Query Purchased was successful.");
                    for (int i = 0; i < listProduct.size(); i++) {
                        Purchase purchase = inv.getPurchase(listProduct.get(i));
                        if (purchase != null){
                            purchaseMap.put(purchase.getSku(),purchase);
                            sendToGame(PaySuccess, purchase.getSku(), purchase);
                        }
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            NLog.e(TAG, "Query Purchased Error, IabAsyncInProgressException:" + e);
        } catch (Exception e) {
            NLog.e(TAG, "Query Purchased Error, exception:" + e);
        }
    }

    /**
     * Only SKUs held in purchaseMap are consumed; an unknown productId does nothing and sends
     * nothing to the game. The outcome arrives in mConsumeFinishedListener.
     */
    void consumePurchased(String productId){
        try {
            if (purchaseMap.containsKey(productId)){
                Purchase purchased = purchaseMap.get(productId);
                if (purchased == null) {
                    NLog.e(TAG, "Consume Purchased Error, productId not exit. productId: " + productId);
                } else {
                    NLog.d(TAG, "Consume Purchased. purchase: " + purchased);
                    mHelper.consumeAsync(purchased, mConsumeFinishedListener);
                }
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            NLog.e(TAG, "Consume Purchased Error, productId: " + productId + ", IabAsyncInProgressException:" + e);
        } catch (Exception e) {
            NLog.e(TAG, "Consume Purchased Error, exception:" + e);
        }
    }

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            NLog.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
                return;

            // On failure the purchase stays in purchaseMap.
            if (result.isFailure()) {
                NLog.d(TAG, "Failed to Consume");
                return;
            }

            NLog.d(TAG, "Consume was successful.");

            // Success drops the SKU, so a later consumePurchased for it does nothing.
            if (purchaseMap.containsKey(purchase.getSku())){
                purchaseMap.remove(purchase.getSku());
            }
        }
    };

    /**
     * If setup has not succeeded, a toast is shown on the UI thread, setup restarts, and the call
     * returns without sending a PurchaseHandle message, so the game hears nothing for that
     * attempt. objExt is passed as the extra data argument of launchPurchaseFlow.
     */
    void purchase(String productId, String objExt) {
        try {
            if (!isSetupOk) {
                NLog.d(TAG,"Please check Account of Google Play Store");
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, "Please check Account of Google Play Store.", Toast.LENGTH_LONG).show();
                    }
                });
                helperSetup();
                return;
            }
            mHelper.launchPurchaseFlow(mActivity, productId, REQUEST_CODE, mPurchaseFinishedListener,objExt);
        } catch (IabHelper.IabAsyncInProgressException e) {
            // Exceptions are only logged; no PurchaseHandle message is sent for them.
            NLog.e(TAG, "Purchase Error. productId:" + productId + ",ext:" + objExt + ", IabAsyncInProgressException:" + e);
        } catch (Exception e) {
            NLog.e(TAG, "Purchase Error, Exception：" + e);
        }
    }

    /**
     * The store's answer to a purchase flow, as it reaches the activity's onActivityResult.
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper != null)
            mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the localized price text, or "" before prices have loaded or for an SKU with no
     * details.
     */
    String getProductLocalePrice(String productId) {
        if (productsMap != null && productsMap.containsKey(productId))
            return productsMap.get(productId);

        return "";
    }

    @SuppressLint("DefaultLocale")
    void sendToGame(int code, String productId, Purchase purchase) {
        String res;

        if (purchase != null)
            res = String.format("productId=%s&data=%s&code=%d", productId, purchase.getOriginalJson(), code);
        else
            res = String.format("productId=%s&data=%s&code=%d", "", "", code);

        UnityPlayer.UnitySendMessage("NPlatform", "PurchaseHandle", res);
    }
}
