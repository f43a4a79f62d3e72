/*
 * Wraps the Play store billing service (API 3) for one app. startSetup binds to the service and
 * sets mSetupDone once in-app billing is supported; launchPurchaseFlow, queryInventoryAsync and
 * consumeAsync all require that flag and throw IllegalStateException without it. Those three
 * operations share one busy flag through flagStartAsync and flagEndAsync. A purchase is split
 * across two calls: launchPurchaseFlow stores the request code and listener, and
 * handleActivityResult, which the caller's activity must invoke from its own onActivityResult,
 * matches and clears them. Query and consume run on new threads and post their results through
 * mHandler; every code reaches callers inside an IabResult.
 */
package com.fenvira.util.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.fenvira.util.NLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * In-app billing (API 3) through the Play store's billing service. One asynchronous operation runs at a time;
 * starting another meanwhile throws IabAsyncInProgressException. Listeners are called on the main thread. Every
 * purchase is checked against the public key given to the constructor; one that fails the check is refused.
 */
public class IabHelper {
    /**
     * Codes 0 and 3 are the store's own; the IABHELPER codes are negative, which sets them apart
     * from the store codes that getResponseCode passes through unchanged.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    /**
     * querySkuDetails splits its list into chunks of this size, so 45 SKUs become three requests,
     * for items 0–19, 20–39 and 40–44.
     */
    private static final int SKU_BATCH = 20;

    /**
     * The application context is kept instead of the one passed in, so the helper does not hold on
     * to an activity across bindService and later calls.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so runnables posted from the worker threads of queryInventoryAsync
     * and consumeAsync run their listeners on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Set only in onServiceConnected, after the in-app support check has returned OK;
     * checkSetupDone reads it.
     */
    private boolean mSetupDone = false;
    private boolean mSubscriptionsSupported = false;
    /**
     * Read and written only inside the synchronized flagStartAsync and flagEndAsync;
     * mAsyncOperation names the running operation in the exception message.
     */
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Set together with mPurchaseListener only after a buy intent has been started;
     * handleActivityResult treats a null listener as meaning no purchase is pending.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds to the billing service and reports whether in-app billing is supported.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // The listener is called from these callbacks. If in-app billing is unsupported, the
        // store's code is passed on and mSetupDone stays false; a failed subscription check only
        // leaves mSubscriptionsSupported false.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                String packageName = mContext.getPackageName();
                try {
                    int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscriptions are optional: queryInventoryAsync skips both subscription
                    // queries when this is false.
                    mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS)
                            == BILLING_RESPONSE_RESULT_OK;
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }
        };
        // Binding uses an explicit package, since Android refuses implicit intents in bindService
        // on newer versions.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // A false return means there is nothing to bind, so the listener is called at once with
        // code 3; when it is true, the result comes later through onServiceConnected.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE))
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
    }

    /**
     * Starts the store's buy screen for sku; its answer arrives through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        // The setup check runs before the flag is set, so an IllegalStateException here leaves no
        // operation marked as busy.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            // On success the method returns with the busy flag still set; handleActivityResult
            // clears it. Every other path clears it before calling the listener.
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item");
        } catch (Exception e) {
            NLog.e(TAG, "launchPurchaseFlow: " + e);
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        }
        flagEndAsync();
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Hands the store's answer to a purchase flow to its listener. Returns false when requestCode is not the
     * purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets the caller handle results that belong to other requests.
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener and the busy flag are cleared before any branch runs, so every exit leaves
        // the helper ready for the next operation.
        mPurchaseListener = null;
        flagEndAsync();
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // getExtras may return null; getResponseCode reads a null bundle or a missing key as OK,
        // so in that case the outcome rests on resultCode alone.
        int responseCode = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        IabResult result;
        Purchase purchase = null;
        // Outcomes: RESULT_OK with code 0 is verified and then parsed; RESULT_OK with any other
        // code passes that code on (for example 7 gives IabResult(7, …)); RESULT_CANCELED gives
        // -1005; anything else gives -1006.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            // Verification comes before parsing; null or empty data or signature fail inside
            // verifyPurchase.
            if (!Security.verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(purchaseData);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            result = new IabResult(responseCode, "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Reads owned purchases only; no SKU details are fetched.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * Reads the owned purchases and, when querySkuDetails is set, the details of the given SKUs, on a background
     * thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // Runs in-app purchases, then in-app details, then the same pair for subscriptions. Each
        // step runs only if the previous one returned OK, so response holds the first failing
        // code.
        new Thread(new Runnable() {
            public void run() {
                Inventory inv = new Inventory();
                int response = queryPurchases(inv, ITEM_TYPE_INAPP);
                if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
                    response = querySkuDetails(inv, ITEM_TYPE_INAPP, moreItemSkus);
                if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
                    response = queryPurchases(inv, ITEM_TYPE_SUBS);
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
                        response = querySkuDetails(inv, ITEM_TYPE_SUBS, moreSubsSkus);
                }
                final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Inventory refresh successful." : "Error refreshing inventory.");
                // On any failure the listener gets a null Inventory. This includes
                // IABHELPER_VERIFICATION_FAILED, even though queryPurchases still added the
                // purchases that passed.
                final Inventory resultInv = result.isSuccess() ? inv : null;
                // The flag is cleared on the worker thread before posting, so the listener can
                // start another operation straight away.
                flagEndAsync();
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(result, resultInv);
                    }
                });
            }
        }).start();
    }

    /**
     * Consumes an owned purchase on a background thread, so that it can be bought again.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                String token = purchase.getToken();
                // Purchase stores a missing token as an empty string, which this check catches
                // before any service call is made.
                if (token == null || token.isEmpty()) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                } else {
                    try {
                        int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                    }
                }
                final IabResult consumeResult = result;
                flagEndAsync();
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, consumeResult);
                    }
                });
            }
        }).start();
    }

    /** Adds the owned purchases that pass the signature check; any that fail make the query fail. */
    private int queryPurchases(Inventory inv, String itemType) {
        // One bad signature does not stop the loop: the remaining purchases and pages are still
        // read, but the method then returns -1003.
        boolean verificationFailed = false;
        String continueToken = null;
        try {
            // Pages through the results. The first call passes a null token, each later call
            // passes the continuation token from the previous page, and the loop stops when that
            // token is null or empty.
            do {
                Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
                int response = getResponseCode(ownedItems);
                if (response != BILLING_RESPONSE_RESULT_OK)
                    return response;
                ArrayList<String> dataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                if (dataList == null || signatureList == null)
                    return IABHELPER_BAD_RESPONSE;
                // The i-th signature belongs to the i-th data string.
                for (int i = 0; i < dataList.size(); ++i) {
                    if (Security.verifyPurchase(mSignatureBase64, dataList.get(i), signatureList.get(i))) {
                        // Purchases are keyed by SKU, so a later one for the same SKU replaces an
                        // earlier one.
                        inv.addPurchase(new Purchase(dataList.get(i)));
                    } else {
                        NLog.w(TAG, "Purchase signature verification FAILED. Not adding item: " + dataList.get(i));
                        verificationFailed = true;
                    }
                }
                continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
            } while (continueToken != null && !continueToken.isEmpty());
        } catch (RemoteException e) {
            return IABHELPER_REMOTE_EXCEPTION;
        } catch (JSONException e) {
            return IABHELPER_BAD_RESPONSE;
        }
        return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
    }

    /** The store takes at most SKU_BATCH SKUs per request. */
    private int querySkuDetails(Inventory inv, String itemType, List<String> skus) {
        // A null list means no details were asked for; an empty list also makes no requests,
        // because the loop body never runs.
        if (skus == null)
            return BILLING_RESPONSE_RESULT_OK;
        try {
            for (int from = 0; from < skus.size(); from += SKU_BATCH) {
                Bundle query = new Bundle();
                // The sublist is copied because putStringArrayList takes an ArrayList.
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus.subList(from, Math.min(from + SKU_BATCH, skus.size()))));
                Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
                int response = getResponseCode(details);
                // A failing batch returns at once. Details from earlier batches stay in inv, but
                // queryInventoryAsync drops inv on failure.
                if (response != BILLING_RESPONSE_RESULT_OK)
                    return response;
                ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
                if (list == null)
                    return IABHELPER_BAD_RESPONSE;
                for (String json : list)
                    inv.addSkuDetails(new SkuDetails(json));
            }
        } catch (RemoteException e) {
            return IABHELPER_REMOTE_EXCEPTION;
        } catch (JSONException e) {
            return IABHELPER_BAD_RESPONSE;
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * A null bundle or missing key gives 0, a Number gives its int value (Long 7 gives 7), and any
     * other type gives -1008.
     */
    private static int getResponseCode(Bundle b) {
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        if (o == null)
            return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Number)
            return ((Number) o).intValue();
        return IABHELPER_UNKNOWN_ERROR;
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone)
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    /**
     * Synchronized because the flag is set on the caller's thread but cleared on worker threads as
     * well as the main thread.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress)
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    /**
     * Needs enableDebugLogging(true), and then NLog drops the message too unless its level was set
     * to DEBUG or lower, since it defaults to WARN.
     */
    private void logDebug(String msg) {
        if (mDebugLog)
            NLog.d(TAG, msg);
    }
}
