package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInStore;
import com.android.vending.billing.StoreActivity;
import com.elravik.framework.unity.ElraVikActivity;
import com.fenvira.game.NKpActivity;

import java.util.Hashtable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayPluginTest {
	static final StandInServer server = StandInServer.shared();
	/**
	 * This is the start of every plugin result up to the code value, so IAP + "1" matches only
	 * results with code 1.
	 */
	static final String IAP = "{\"plugin\":\"IAPOnlineGoogle\",\"code\":";
	NKpActivity activity;
	IAPOnlineGoogle iap;

	@Before
	public void launch() {
		server.reset();
		StandInStore.reset();
		activity = Robolectric.buildActivity(NKpActivity.class).setup().get();
		// Idling the main looper runs work the activity posted during setup, such as plugin
		// loading and billing connection.
		shadowOf(Looper.getMainLooper()).idle();
		OrderNotifyWrapper.getInstance().setContext(activity);
		iap = (IAPOnlineGoogle) ElraVikActivity.getPlugin("IAPOnlineGoogle");
		// Results are delivered as "Shop.OnPluginResult: <json>" in the Unity log tag.
		ElraVikActivity.setCallBackBinding("Shop", "OnPluginResult");
	}

	static String gameGot(String part) throws Exception {
		// Polls up to 100 times at 50 ms, about five seconds, idling the main looper each pass,
		// and returns the first Unity log line containing part.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
				if (item.msg.contains(part)) {
					return item.msg;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("game never got " + part);
	}

	ShadowActivity.IntentSenderRequest pay(String sku) throws Exception {
		Hashtable<String, String> product = new Hashtable<String, String>();
		product.put("Product_Id", sku);
		iap.payForProduct(product);
		// payForProduct starts the store purchase asynchronously, so this waits up to about five
		// seconds for the intent sender request to appear.
		for (int i = 0; i < 100 && shadowOf(activity).getLastIntentSenderRequest() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A purchase only proceeds once an order id beginning with "SO" has been assigned.
		assertTrue(iap.getOrderId().startsWith("SO"));
		return shadowOf(activity).getLastIntentSenderRequest();
	}

	@Test
	public void initLoadsPluginsAndConnectsBilling() {
		assertNotNull(iap);
		assertTrue(GoogleWrapper.getInstance().isInited());
		assertNotNull(GoogleWrapper.getInstance().GP_Service);
		assertEquals("http://127.0.0.1:8765/payNotify", iap.getNotifyURL());
	}

	@Test
	public void unpaidPurchaseCancelledByStoreTellsGameFailure() throws Exception {
		ShadowActivity.IntentSenderRequest request = pay("hyperheroes001");
		// Sending the request starts the store screen, whose result is then fed back to the game
		// activity as its activity result.
		request.send();
		Intent screen = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("hyperheroes001", screen.getStringExtra("sku"));
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class, screen).setup().get();
		shadowOf(activity).callOnActivityResult(request.requestCode, shadowOf(store).getResultCode(),
				shadowOf(store).getResultIntent());
		assertEquals("Shop.OnPluginResult: {\"plugin\":\"IAPOnlineGoogle\",\"code\":1,\"msg\":\"resultCode: 0 responseCode: 1\"}",
				gameGot(IAP + "1"));
		// A failed purchase must not notify the pay server.
		assertTrue(server.payNotifies().isEmpty());
	}

	@Test
	public void paidPurchaseAcceptedByNotifyServerIsDroppedAndGameTold() throws Exception {
		ShadowActivity.IntentSenderRequest request = pay("hyperheroes002");
		// The owned purchase carries the plugin's order id, and marking it paid makes the server
		// accept the notify.
		String purchase = StandInStore.addOwnedPurchase("hyperheroes002", iap.getOrderId());
		server.markPaid(iap.getOrderId());
		shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent()
				.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", ""));
		assertTrue(gameGot(IAP + "0").contains(iap.getOrderId()));
		assertEquals(1, server.payNotifies().size());
		// An accepted order is removed from the kept orders.
		assertEquals(0, OrderFileWrapper.getInstance().getOrderJSONArray().length());
	}

	static Hashtable<String, String> notify(String orderId) {
		Hashtable<String, String> info = new Hashtable<String, String>();
		// The purchase JSON carries only the order id as developerPayload, which is how the server
		// matches orders.
		info.put("json", "{\"developerPayload\":\"" + orderId + "\"}");
		info.put("sign", "");
		info.put("server_url", server.url() + "/payNotify");
		return info;
	}

	static void waitNotifies(int count) throws Exception {
		// Polls up to 60 times at 50 ms, about three seconds, then requires exactly count
		// notifies.
		for (int i = 0; i < 60 && server.payNotifies().size() < count; i++) {
			Thread.sleep(50);
		}
		assertEquals(count, server.payNotifies().size());
	}

	@Test
	public void unacceptedOrderIsKeptAndResentUntilAccepted() throws Exception {
		OrderNotifyWrapper.getInstance().sendPayResultToServer(notify("KEEP-1"));
		// The server does not accept the unpaid order, so one send plus one resend gives two
		// notifies, and the stored notify count is 2.
		waitNotifies(2);
		JSONArray kept = OrderFileWrapper.getInstance().getOrderJSONArray();
		assertEquals(1, kept.length());
		assertEquals(2, OrderFileWrapper.getInstance().getOrderNotifyTimes(kept.getJSONObject(0)));
		server.markPaid("KEEP-1");
		gameGot("KEEP-1");
		// Once paid, the next resend is the third notify, and the order is dropped.
		assertEquals(3, server.payNotifies().size());
		assertEquals(0, OrderFileWrapper.getInstance().getOrderJSONArray().length());
	}

	@Test
	public void keptOrdersAreSentAtStart() throws Exception {
		OrderFileWrapper.getInstance().addOrder(notify("START-1"));
		server.markPaid("START-1");
		// Starting the notifier resends orders kept in the order file.
		OrderNotifyWrapper.getInstance().startNotifyServer(activity);
		gameGot("START-1");
		assertEquals(0, OrderFileWrapper.getInstance().getOrderJSONArray().length());
	}

	@Test
	public void waitsGrowAndRetriesStopAtTenTries() throws Exception {
		OrderNotifyWrapper notifier = OrderNotifyWrapper.getInstance();
		// Waits in milliseconds grow with the try count: 500 for try 1, 1000 for try 2, 600000 for
		// try 9.
		assertEquals(500, notifier.getWaitTime(1));
		assertEquals(1000, notifier.getWaitTime(2));
		assertEquals(600000, notifier.getWaitTime(9));
		notifier = new OrderNotifyWrapper() {
			@Override
			protected int getWaitTime(int notifyTimes) {
				// A fixed 10 ms wait lets all retries run within the test.
				return 10;
			}
		};
		notifier.setContext(activity);
		notifier.sendPayResultToServer(notify("CAP-1"));
		waitNotifies(10);
		// The extra pause shows that no eleventh notify follows, so the stored count stops at 10.
		Thread.sleep(300);
		assertEquals(10, server.payNotifies().size());
		JSONArray kept = OrderFileWrapper.getInstance().getOrderJSONArray();
		assertEquals(10, OrderFileWrapper.getInstance().getOrderNotifyTimes(kept.getJSONObject(0)));
	}

	@Test
	public void resultsGoToTheLatestBinding() throws Exception {
		ElraVikActivity.setCallBackBinding("Lobby", "OnResult");
		iap.payResult(1, "x");
		// payResult delivers to the binding set most recently, not the one from setup.
		assertEquals("Lobby.OnResult: {\"plugin\":\"IAPOnlineGoogle\",\"code\":1,\"msg\":\"x\"}", gameGot("Lobby"));
	}
}
