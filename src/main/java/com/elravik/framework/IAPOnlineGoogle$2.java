package com.elravik.framework;

import com.edog.ELibrary;

import java.util.Hashtable;

class IAPOnlineGoogle$2 implements Runnable {
    final IAPOnlineGoogle this$0;
    final Hashtable val$productInfo;

    static {
        ELibrary.getLibrary().i1("MTk5");
    }

    IAPOnlineGoogle$2(IAPOnlineGoogle google, Hashtable productInfo) {
        this.this$0 = google;
        this.val$productInfo = productInfo;
    }

    @Override
    public void run() {
        this$0.payInSDK(val$productInfo);
    }
}
