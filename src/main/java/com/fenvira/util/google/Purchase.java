/*
 * Parses one purchase's JSON while keeping the raw string; IabHelper creates one only after the
 * signature check has passed.
 */
package com.fenvira.util.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it (its signed purchase data).
 */
public class Purchase {
    private final String mSku;
    private final String mToken;
    private final String mOriginalJson;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString returns an empty string for a missing key, so consumeAsync treats a purchase
        // without a token as missing one.
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
