package com.elravik.framework;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.edog.ELibrary;

class IAPOnlineGoogle$4 implements Runnable {
    final IAPOnlineGoogle this$0;

    static {
        ELibrary.getLibrary().i1("MjAx");
    }

    IAPOnlineGoogle$4(IAPOnlineGoogle google) { this.this$0 = google; }

    @Override
    public void run() {
        try {
            Activity activity = this$0.mActivity;
            Bundle buyIntentBundle = GoogleWrapper.getInstance().GP_Service.getBuyIntent(3, activity.getPackageName(),
                    this$0.mChannelProductId, "inapp", this$0.getOrderId());
            if (buyIntentBundle.getInt("RESPONSE_CODE") != 0) {
                this$0.payResult(InterfaceIAP.PAYRESULT_FAIL, "getBuyIntent fail: " + buyIntentBundle.getInt("RESPONSE_CODE"));
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), GoogleWrapper.PAY_REQUEST_CODE,
                    new Intent(), 0, 0, 0);
        } catch (Exception e) {
            this$0.LogE("addPayment error", e);
            this$0.payResult(InterfaceIAP.PAYRESULT_FAIL, "addPayment error");
        }
    }
}
