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
    }
}
