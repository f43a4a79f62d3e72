/*
 * Exercises the game's web pages. OpenWebView opens a full-page WebPageActivity, and openWebView
 * and closeWebView add and remove an overlay WebView in the game's content view. The pay page's
 * JavaScript bridge NativeCall reports results to Unity as NChannel.IAPExternalCall messages. Each
 * test gets its own NKpActivity from the field initialiser; pay() sends an order through
 * NThirdLogin and returns the bridge of the page it opened, leaving that page and its WebView in
 * the fields. orderCheck also needs the shared StandInServer to know which orders are paid.
 */
package com.fenvira.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fenvira.android.WebPageActivity;
import com.fenvira.util.navigator.NativeCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    static final String PAY = "http://127.0.0.1:8765/pay?nickname=Ann&sname=S1";

    /**
     * Returns the first "Unity" message starting with prefix, not the newest, which is why tests
     * clear the log before a second pay; polls every 20 ms, running main-looper work, until
     * seconds have passed.
     */
    static String await(String prefix, int seconds) throws InterruptedException {
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Unity"))
                if (l.msg.startsWith(prefix))
                    return l.msg;
        }
        throw new AssertionError("no " + prefix);
    }

    /**
     * Only direct children are searched, from the last backwards, so the most recently added
     * WebView wins; null when there is none.
     */
    static WebView find(ViewGroup g) {
        for (int i = g.getChildCount() - 1; i >= 0; i--)
            if (g.getChildAt(i) instanceof WebView)
                return (WebView) g.getChildAt(i);
        return null;
    }

    NKpActivity game = Robolectric.buildActivity(NKpActivity.class).setup().get();
    WebPageActivity page;
    WebView web;

    NativeCall pay(String order) {
        // The pay URL carries Role_Name and Server_Name as nickname and sname, as PAY shows; the
        // fields also stay in NThirdLogin's product map, which orderCheck edits.
        NThirdLogin.Instance().Pay("{\"Role_Name\":\"Ann\",\"Server_Name\":\"S1\",\"Order_Id\":\"" + order + "\"}");
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(game).getNextStartedActivity();
        page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        web = find(page.findViewById(NThirdLogin.getIdentifier("webContent", "id")));
        assertEquals(PAY, shadowOf(web).getLastLoadedUrl());
        return (NativeCall) shadowOf(web).getJavascriptInterface("NativeCall");
    }

    @Test
    public void webViews() {
        game.OpenWebView("http://127.0.0.1:8765/news");
        Intent intent = shadowOf(game).getNextStartedActivity();
        page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1:8765/news",
                shadowOf(find(page.findViewById(NThirdLogin.getIdentifier("webContent", "id")))).getLastLoadedUrl());

        // The last two arguments add to the position: left 10 + 5 = 15 and top 20 + 6 = 26, with
        // width and height kept at 300 and 200.
        game.openWebView("http://127.0.0.1:8765/ad", 10, 20, 300, 200, 5, 6);
        ShadowLooper.idleMainLooper();
        WebView overlay = find(game.findViewById(android.R.id.content));
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) overlay.getLayoutParams();
        assertEquals("300x200+15+26", p.width + "x" + p.height + "+" + p.leftMargin + "+" + p.topMargin);
        assertEquals("http://127.0.0.1:8765/ad", shadowOf(overlay).getLastLoadedUrl());
        game.closeWebView();
        ShadowLooper.idleMainLooper();
        assertNull(find(game.findViewById(android.R.id.content)));
    }

    @Test
    public void payPageCalls() throws Exception {
        NativeCall call = pay("w0");
        call.showLoading("{\"title\":\"Pay\",\"content\":\"Wait\"}");
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        call.closeLoading();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        call.navigate("{\"param\":\"http://127.0.0.1:8765/help\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("http://127.0.0.1:8765/help", shadowOf(page).getNextStartedActivity().getStringExtra("url"));

        call.productInfo("gem60");
        // The result is expected once back is pressed, carrying code 0 from payResult and the
        // productInfo value as msg.
        call.payResult("code=0");
        ShadowLooper.idleMainLooper();
        page.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("NChannel.IAPExternalCall: code=0&msg=gem60", await("NChannel", 1));
        assertTrue(page.isFinishing());
    }

    @Test
    public void backAndPageError() throws Exception {
        pay("w1");
        page.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("NChannel.IAPExternalCall: code=2&msg=支付取消", await("NChannel", 1));
        ShadowLog.clear();
        pay("w1");
        // A load error on the pay page reports code 1 and finishes the page without a back press.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", PAY);
        assertEquals("NChannel.IAPExternalCall: code=1&msg=支付失败", await("NChannel", 1));
        assertTrue(page.isFinishing());
    }

    @Test
    public void orderCheck() throws Exception {
        StandInServer server = StandInServer.shared();
        // goBack with code=7 has the game check the order with the server: w7 was never marked
        // paid and fails, while w8 was and reports code 0.
        pay("w7").goBack("code=7&msg=check");
        assertEquals("NChannel.IAPExternalCall: code=1&msg=支付失败", await("NChannel", 10));
        ShadowLog.clear();
        server.markPaid("w8");
        pay("w8").goBack("code=7");
        assertEquals("NChannel.IAPExternalCall: code=0&msg=", await("NChannel", 10));
        ShadowLog.clear();
        NativeCall unchecked = pay("w8");
        // Without Order_Id in the product map there is no order to check, so even the paid w8
        // fails.
        NThirdLogin.Instance().GetProductMap().remove("Order_Id");
        unchecked.goBack("code=7");
        assertEquals("NChannel.IAPExternalCall: code=1&msg=支付失败", await("NChannel", 10));
    }
}
