package com.fenvira.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

/**
 * A web view laid over the game view of UnityPlayer.currentActivity.
 */
public class NPlatform {
    static final String TAG = "NPlatform";

    private static WebView mWebView = null;

    /**
     * Shows url in a w by h web view whose top left corner sits at (x + leftMargin, y + topMargin)
     * of the game view. An open one is replaced.
     */
    public static void OpenWebView(final String url, final int x, final int y, final int w, final int h,
                                   final int leftMargin, final int topMargin) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                remove();
                NLog.d(TAG, "OpenWebView " + url);
                mWebView = new WebView(activity);
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.setWebViewClient(new WebViewClient());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h, Gravity.LEFT | Gravity.TOP);
                params.leftMargin = x + leftMargin;
                params.topMargin = y + topMargin;
                activity.addContentView(mWebView, params);
                mWebView.loadUrl(url);
            }
        });
    }

    public static void CloseWebView() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        });
    }

    private static void remove() {
        if (mWebView == null)
            return;
        ViewGroup parent = (ViewGroup) mWebView.getParent();
        if (parent != null)
            parent.removeView(mWebView);
        mWebView.destroy();
        mWebView = null;
    }
}
