package com.elravik.framework;

import com.edog.ELibrary;

class IAPOnlineGoogle$4 implements Runnable {
    final IAPOnlineGoogle this$0;

    static {
        ELibrary.getLibrary().i1("MjAx");
    }

    IAPOnlineGoogle$4(IAPOnlineGoogle google) { this.this$0 = google; }

    @Override
    public void run() {
    }
}
