package com.elravik.framework;

import com.edog.ELibrary;

import java.util.Hashtable;

class IAPOnlineGoogle$1 implements Runnable {
    final IAPOnlineGoogle this$0;
    final Hashtable val$curCPInfo;

    static {
        ELibrary.getLibrary().i1("MTk4");
    }

    IAPOnlineGoogle$1(IAPOnlineGoogle google, Hashtable cpInfo) {
        this.this$0 = google;
        this.val$curCPInfo = cpInfo;
    }

    @Override
    public void run() {
        ILoginCallback callback = new IAPOnlineGoogle$1$1(this);
        if (GoogleWrapper.getInstance().initSDK(this$0.mActivity, val$curCPInfo, callback, this$0)) {
            callback.onSuccessed(InterfaceIAP.PAYRESULT_INIT_SUCCESS, "init success");
        } else {
            callback.onFailed(InterfaceIAP.PAYRESULT_INIT_FAIL, "init fail");
        }
    }
}
