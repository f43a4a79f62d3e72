package com.elravik.framework;

import com.edog.ELibrary;

class IAPOnlineGoogle$1$1 implements ILoginCallback {
    final IAPOnlineGoogle$1 this$1;

    static {
        ELibrary.getLibrary().i1("MTk3");
    }

    IAPOnlineGoogle$1$1(IAPOnlineGoogle$1 outer) { this.this$1 = outer; }

    @Override
    public void onFailed(int ret, String msg) {
        this$1.this$0.payResult(ret, msg);
    }

    @Override
    public void onSuccessed(int ret, String msg) {
        this$1.this$0.payResult(ret, msg);
    }
}
