/*
 * Holds the Google Play in-app billing connection and routes purchase results. initSDK binds the
 * billing service once, registers an activity-result callback with PluginWrapper and starts
 * OrderNotifyWrapper. Each time the service connects, the owned in-app purchases it lists are
 * consumed. Results for PAY_REQUEST_CODE come back through that callback: on success the purchase
 * JSON and signature go to OrderNotifyWrapper for delivery to the notify URL, and on failure
 * IAPOnlineGoogle is told at once through payResult. GP_Service is null until the bind completes
 * and again after a disconnect.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.edog.ELibrary;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleWrapper {
	private static final String CHANNEL = "google";
	/**
	 * Created on the first getInstance call and kept in this static field from then on.
	 */
	private static GoogleWrapper mInstance = null;
	private boolean mIsInited;
	/*
	 * PluginVersion 2.0.3_v3
	 */
	private static final String PLUGIN_VERSION = "2.0.3_v3";
	private static final String SDK_VERSION = "v3";
	private static final String PLUGIN_ID = "37";
	private static final String LOG_TAG = "GoogleWrapper";
	/**
	 * Shared with IAPOnlineGoogle, which starts the buy intent with this code; onActivityResult
	 * ignores any other request code.
	 */
	static final int PAY_REQUEST_CODE = 1001;
	private Activity mActivity = null;
	/**
	 * Set in onServiceConnected and reset to null in onServiceDisconnected.
	 * IAPOnlineGoogle.addPayment reads it directly.
	 */
	public IInAppBillingService GP_Service;
	private IAPOnlineGoogle mIAPAdapter = null;
	private ServiceConnection GP_ServiceConn;

	private void cleanUnconsumedProduct() {
		if (GP_Service != null) {
			Bundle ownedItems;
			try {
				// Uses billing API version 3 with type "inapp" and a null continuation token, so
				// only the first page of owned items is read.
				ownedItems = GP_Service.getPurchases(3, mActivity.getPackageName(), "inapp", null);
				// RESPONSE_CODE 0 is the billing API's OK; any other code skips consuming.
				if (ownedItems.getInt("RESPONSE_CODE") == 0) {
					ArrayList<String> purchaseDataList = ownedItems
							.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					LogD("purchaseDataList.size = " + purchaseDataList.size());
					
					if (purchaseDataList != null && purchaseDataList.size() > 0) {
						for (int i = 0; i < purchaseDataList.size(); i++) {
							String purchaseData = purchaseDataList.get(i);
							if (purchaseData != null) {
								JSONObject json = new JSONObject(purchaseData);
								String token = json.getString("purchaseToken");
								// Consuming frees the product for another purchase. This runs for
								// every purchase the service lists, not only those from this
								// session.
								GP_Service.consumePurchase(3, mActivity.getPackageName(), token);
							}
						}
					}
				}
			} catch (RemoteException e) {
				LogE("cleanUnconsumedProduct error", e);
			} catch (JSONException e) {
				LogE("cleanUnconsumedProduct error", e);
			}
		} else {
			LogD("GP_Service is null");
		}
	}

	public static GoogleWrapper getInstance() {
		if (mInstance == null) {
			mInstance = new GoogleWrapper();
		}

		return mInstance;
	}

	protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}
	protected void LogE(String msg, Exception e) {
		if (e == null) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}
	public String getPluginId() {
		return GoogleWrapper.PLUGIN_ID;
	}

	public String getPluginVersion() {
		return GoogleWrapper.PLUGIN_VERSION;
	}

	public String getSDKVersion() {
		return GoogleWrapper.SDK_VERSION;
	}

	/**
	 * The body runs only on the first call. Later calls return true and ignore their new
	 * arguments.
	 */
	public boolean initSDK(Activity activity,
			Hashtable<String, String> cpInfo, ILoginCallback loginCallback,
			InterfaceIAP interfaceIAP) {
		if (false == mIsInited) {
			// interfaceIAP must be an IAPOnlineGoogle; any other InterfaceIAP throws
			// ClassCastException here.
			mIAPAdapter = (IAPOnlineGoogle) interfaceIAP;
			mActivity = activity;
			GP_ServiceConn = new ServiceConnection() {
				   static {
					ELibrary.getLibrary().i1("MTgz");
				   }

				   @Override
				   public void onServiceDisconnected(ComponentName name) {
					GP_Service = null;
				}

				   @Override
				   public void onServiceConnected(ComponentName name, IBinder service) {
					GP_Service = IInAppBillingService.Stub.asInterface(service);
					// Runs on every connect, including reconnects after onServiceDisconnected.
					cleanUnconsumedProduct();
				   }
				};
			// The explicit package points the bind at the Play Store app, since newer Android
			// releases reject implicit intents for bindService.
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			// bindService returns at once, and GP_Service stays null until onServiceConnected runs
			// later on the main thread.
			mActivity.bindService(serviceIntent, GP_ServiceConn, Context.BIND_AUTO_CREATE);
			setActivityCallback();
			// Resends any orders that OrderFileWrapper has stored, using mActivity as the context.
			OrderNotifyWrapper.getInstance().startNotifyServer(mActivity);
			// Set once binding is requested, not once it succeeds, so isInited can be true while
			// GP_Service is still null.
			mIsInited = true;
		}

		return mIsInited;
	}

	public boolean isInited() {
		return mIsInited;
	}

	/**
	 * mIAPAdapter is set only by initSDK, so this call needs initSDK to have run first.
	 */
	void payResult(int ret, String msg) {
		mIAPAdapter.payResult(ret, msg);
	}

	public void sendGPPayResult(String json, String sign) {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("json", json);
		info.put("sign", sign);
		// The notify URL comes from IAPOnlineGoogle: its default field value, unless the plugin
		// params held a notifyUrl entry.
		info.put("server_url", mIAPAdapter.getNotifyURL());
		OrderNotifyWrapper.getInstance().sendPayResultToServer(info);
	}
	
	protected void setActivityCallback() {
		PluginWrapper.setActivityCallback(new IActivityCallback() {

			static {
				ELibrary.getLibrary().i1("MTg0");
			}

			@Override
			public void onStop() {
				
			}
			
			@Override
			public void onResume() {
				
			}
			
			@Override
			public void onRestart() {
				
			}
			
			@Override
			public void onPause() {
				
			}
			
			@Override
			public void onNewIntent(Intent intent) {
				
			}
			
			@Override
			public void onDestroy() {
			}
			
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				if (requestCode != PAY_REQUEST_CODE) {
					return;
				}
				// A null Intent gives -1, but a missing RESPONSE_CODE extra counts as 0. For
				// example, RESULT_OK with data that lacks the extra takes the success branch.
				int responseCode = data == null ? -1 : data.getIntExtra("RESPONSE_CODE", 0);
				if (resultCode == Activity.RESULT_OK && responseCode == 0) {
					// This branch only means the store accepted the purchase. PAYRESULT_SUCCESS is
					// reported later, when OrderNotifyWrapper gets "success" back from the server.
					sendGPPayResult(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
				} else {
					// Failure is reported at once with both codes in the message; for example, a
					// cancelled activity with no data gives "resultCode: 0 responseCode: -1".
					payResult(InterfaceIAP.PAYRESULT_FAIL, "resultCode: " + resultCode + " responseCode: " + responseCode);
				}
			}
		});
	}

}
