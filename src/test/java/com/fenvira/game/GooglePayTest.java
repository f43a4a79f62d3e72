/*
 * Drives the game's Google Play billing through NGooglePay and IabHelper under Robolectric, with
 * StandInStore answering as the store and StoreActivity as its buy screen. Each test starts the
 * game with LaunchTest.launch. It then reads what reached Unity as the newest log line under
 * "Unity", or waits for a line under "GooglePay". A purchase whose signature does not verify must
 * end in the UNPAID message and stay owned, while one signed with the test's own key is reported
 * and consumed. StandInStore keeps its owned purchases in static state, so reset after each test
 * empties them.
 */
package com.fenvira.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StandInStore;
import com.android.vending.billing.StoreActivity;
import com.fenvira.util.google.IabHelper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    static final String UNPAID = "NPlatform.PurchaseHandle: productId=&data=&code=201";

    static String lastUnity() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /**
     * Polls for about five seconds, 100 rounds of 50 ms, running queued main-looper work each
     * round before searching the "GooglePay" log; throws AssertionError when no message contains
     * text.
     */
    static void awaitLog(String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GooglePay"))
                if (item.msg.contains(text))
                    return;
            Thread.sleep(50);
        }
        throw new AssertionError("no log: " + text);
    }

    /**
     * asInterface here returns the single StandInStore whatever binder it gets, so null still
     * reaches the store's owned list.
     */
    static List<String> owned() throws Exception {
        return IInAppBillingService.Stub.asInterface(null).getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    }

    @After
    public void reset() {
        StandInStore.reset();
    }

    @Test
    public void storeScreenAnswersUnpaidAndUnsignedPurchasesAreRefused() throws Exception {
        NKpActivity activity = LaunchTest.launch().get();
        assertEquals("", activity.getProductLocalePrice("hyperheroes022"));
        NGooglePay.Instance().purchase("hyperheroes002", "ext");
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // Sending the recorded request starts StoreActivity with the sku extra; the next lines
        // build and run it, and it cancels in onCreate, so its result is RESULT_CANCELED.
        shadowOf(activity).getLastIntentSenderRequest().send();
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("hyperheroes002", screen.getStringExtra("sku"));
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, screen).setup().get();
        activity.onActivityResult(10001, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        assertEquals(UNPAID, lastUnity());

        // the store's own purchases carry an empty signature: refused, so none is reported or consumed
        StandInStore.addOwnedPurchase("hyperheroes003", "ext");
        NGooglePay.Instance().queryPurchased();
        awaitLog("Failed to Query Purchased");
        NGooglePay.Instance().consumePurchased("hyperheroes003");
        assertEquals(UNPAID, lastUnity());
        assertEquals(List.of("hyperheroes003"), owned());
    }

    @Test
    public void purchaseBeforeSetupShowsToastAndSetsUpAgain() throws Exception {
        NKpActivity activity = LaunchTest.launch().get();
        // Setting up again right after launch leaves the next purchase with only the account toast
        // and no buy request; the purchase after it gets request 10001 again.
        NGooglePay.Instance().helperSetup();
        NGooglePay.Instance().purchase("hyperheroes001", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please check Account of Google Play Store.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        NGooglePay.Instance().purchase("hyperheroes001", "");
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void withTheTestsOwnKeySignedPurchaseIsPaidAndConsumedTamperedOneRefused() throws Exception {
        NKpActivity activity = LaunchTest.launch().get();
        // The public half of a fresh RSA pair, Base64 without line breaks, becomes the key this
        // IabHelper checks signatures with, so the test can sign purchases that it accepts.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        IabHelper helper = new IabHelper(activity, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        helper.startSetup(result -> assertTrue(result.isSuccess()));
        shadowOf(Looper.getMainLooper()).idle();
        NGooglePay pay = NGooglePay.Instance();

        helper.launchPurchaseFlow(activity, "hyperheroes004", 7, pay.mPurchaseFinishedListener, "p");
        String data = StandInStore.addOwnedPurchase("hyperheroes004", "p");
        // SHA1withRSA over the UTF-8 bytes of the exact purchase JSON, so any later change to the
        // text, as in the second purchase, no longer matches.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
        helper.handleActivityResult(7, Activity.RESULT_OK, answer(data, signature));
        assertEquals("NPlatform.PurchaseHandle: productId=hyperheroes004&data=" + data + "&code=1", lastUnity());
        pay.consumePurchased("hyperheroes004");
        awaitLog("Consume was successful");
        assertEquals(List.of(), owned());

        helper.launchPurchaseFlow(activity, "hyperheroes005", 7, pay.mPurchaseFinishedListener, "p");
        // Same signature over text with 004 changed to 005: verification fails, so the game's
        // listener sends UNPAID.
        helper.handleActivityResult(7, Activity.RESULT_OK, answer(data.replace("004", "005"), signature));
        assertEquals(UNPAID, lastUnity());
    }

    /**
     * The result a paid buy screen would return: RESPONSE_CODE 0 with the purchase data and its
     * signature.
     */
    static Intent answer(String data, String signature) {
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }
}
