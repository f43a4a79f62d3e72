// Stand-in for the Google Play store behind IInAppBillingService. Prices come from billing-catalogue.json; no
// purchase is owned unless a test's own call adds one; the store's buy screen (StoreActivity) always cancels.
// It cannot sign with the publisher's key, so every purchase carries an empty signature.
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInStore implements IInAppBillingService {
    private static final StandInStore store = new StandInStore();
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private JSONObject catalogue;
    private int nextOrder = 1;

    static StandInStore get() {
        return store;
    }

    /** A test's own call: the store now owns a purchase of sku. Returns its purchase data. */
    public static synchronized String addOwnedPurchase(String sku, String developerPayload) {
        try {
            int n = store.nextOrder++;
            JSONObject p = new JSONObject().put("orderId", "GPA.STANDIN-" + n)
                    .put("packageName", ActivityThread.currentApplication().getPackageName())
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", "token-" + n);
            store.owned.put(sku, p);
            return p.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void reset() {
        store.owned.clear();
    }

    private JSONObject catalogue() {
        if (catalogue == null) {
            try (InputStream in = StandInStore.class.getClassLoader().getResourceAsStream("billing-catalogue.json")) {
                catalogue = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                throw new IllegalStateException("billing catalogue", e);
            }
        }
        return catalogue;
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String price = catalogue().optString(sku, null);
            if (price == null)
                continue;
            try {
                // Title and description are just the sku here, where Google Play gives the ones
                // set up for the product.
                details.add(new JSONObject().put("productId", sku).put("type", type).put("price", price)
                        .put("title", sku).put("description", sku).toString());
            } catch (JSONException e) {
                return response(6);
            }
        }
        Bundle b = response(0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        if (!catalogue().has(sku))
            return response(4);
        if (owned.containsKey(sku))
            return response(7);
        Context context = ActivityThread.currentApplication();
        Intent screen = new Intent(context, StoreActivity.class).putExtra("sku", sku);
        Bundle b = response(0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (Map.Entry<String, JSONObject> e : owned.entrySet()) {
            skus.add(e.getKey());
            data.add(e.getValue().toString());
            signatures.add("");
        }
        Bundle b = response(0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, JSONObject> e : owned.entrySet()) {
            if (e.getValue().optString("purchaseToken").equals(purchaseToken)) {
                owned.remove(e.getKey());
                return 0;
            }
        }
        return 8;
    }
}
