package com.fenvira.util.navigator;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.fenvira.util.NLog;

/**
 * The calls a pay page makes through the JS object "NativeCall". Each one posts a message to the
 * page activity's handler: 1 pay result, 2 loading dialog ({"title","content"}), 3 close loading,
 * 4 product info, 99 go back with a result.
 */
public class NativeCall {
    static final String TAG = "NativeCall";

    private Activity mActivity;
    private Handler mHandler;

    public NativeCall(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    private void send(int what, Object obj) {
        mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    }

    @JavascriptInterface
    public void payResult(String result) {
        send(1, result);
    }

    @JavascriptInterface
    public void showLoading(String json) {
        send(2, json);
    }

    @JavascriptInterface
    public void closeLoading() {
        send(3, null);
    }

    @JavascriptInterface
    public void productInfo(String info) {
        send(4, info);
    }

    @JavascriptInterface
    public void goBack(String result) {
        send(99, result);
    }

    /**
     * Reads an action such as {"param":"<url>"} and hands it to the activity's handleNavigation
     * on the UI thread.
     */
    @JavascriptInterface
    public void navigate(String json) {
        NLog.d(TAG, "navigate " + json);
        final NavigatorAction action = new Gson().fromJson(json, NavigatorAction.class);
        if (action != null && mActivity instanceof NavigatorListener) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((NavigatorListener) mActivity).handleNavigation(action);
                }
            });
        }
    }
}
