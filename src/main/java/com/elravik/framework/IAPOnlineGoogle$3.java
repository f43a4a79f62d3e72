package com.elravik.framework;

import com.elravik.Util.SdkHttpListener;
import com.edog.ELibrary;

import java.util.Hashtable;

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
    }

    @Override
    public void onResponse(String response) {
    }
}
