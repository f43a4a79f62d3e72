package com.elravik.framework;

import com.elravik.Util.SdkHttpListener;
import com.edog.ELibrary;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

class IAPOnlineGoogle$3 implements SdkHttpListener {
    final IAPOnlineGoogle this$0;
    final Hashtable val$info;

    static {
        ELibrary.getLibrary().i1("MjAw");
    }

    IAPOnlineGoogle$3(IAPOnlineGoogle google, Hashtable info) {
        this.this$0 = google;
        this.val$info = info;
    }

    @Override
    public void onError() {
        this$0.payResult(InterfaceIAP.PAYRESULT_FAIL, "get order id error");
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("code") != 0) {
                this$0.payResult(InterfaceIAP.PAYRESULT_FAIL, "get order id fail: " + response);
                return;
            }
            this$0.mOrderId = json.getString("orderId");
            this$0.addPayment(val$info);
        } catch (JSONException e) {
            this$0.LogE("get order id error", e);
            this$0.payResult(InterfaceIAP.PAYRESULT_FAIL, "get order id error");
        }
    }
}
