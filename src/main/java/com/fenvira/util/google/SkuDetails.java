/*
 * Parses one entry of the store's details list into its productId and price; optString turns a
 * missing field into an empty string instead of throwing.
 */
package com.fenvira.util.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product's details as the store lists them.
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
