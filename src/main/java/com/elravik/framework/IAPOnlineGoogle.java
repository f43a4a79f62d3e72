/*
 * Runs the purchase flow for the Google channel on top of GoogleWrapper. Construction reads the
 * plugin params, lets a notifyUrl entry override the default, and initializes GoogleWrapper on the
 * main thread. payForProduct first asks the order server for an order id over HTTP. It then
 * requests a buy intent for Product_Id, passing that id as the developer payload, and starts it
 * with PAY_REQUEST_CODE so that GoogleWrapper handles the result. Every outcome, init included,
 * ends in payResult, which logs it and forwards it to ElraVikActivity.onPluginResult.
 */
package com.elravik.framework;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elravik.Util.SdkHttpListener;
import com.edog.ELibrary;
import com.elravik.framework.unity.ElraVikActivity;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineGoogle implements InterfaceIAP {

	private static final String LOG_TAG = "IAPOnlineGoogle";
	private Activity mActivity = null;
	private InterfaceIAP mIAPOnline = null;
	/**
	 * Filled from the order server's reply in payInSDK and read through getOrderId in addPayment;
	 * a later purchase overwrites it.
	 */
	private String mOrderId = "";
	private String mChannelProductId = "";
	public String notifyUrl = "http://pay.elravik.com/v5/GoogleplayPayNotice/payNotice/";

	static {
		ELibrary.getLibrary().i1("MjAy");
	}

	public IAPOnlineGoogle(Context activity) {
		// The Context must be an Activity; anything else throws ClassCastException here.
		mActivity = (Activity) activity;
		mIAPOnline = this;
		Hashtable<String, String> params = PluginHelper.getParamsInfo();
		// The SDK init is posted to the main thread, so it may not have finished when the
		// constructor returns.
		configDeveloperInfo(params);
	}

	protected void LogD(String msg) {
		PluginHelper.LogD(LOG_TAG, msg);
	}

	protected void LogE(String msg, Exception e) {
		if (e == null) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	@Override
	public String getOrderId() {
		return mOrderId;
	}

	@Override
	public String getPluginId() {
		return GoogleWrapper.getInstance().getPluginId();
	}

	@Override
	public String getPluginVersion() {
		return GoogleWrapper.getInstance().getPluginVersion();
	}

	@Override
	public String getSDKVersion() {
		return GoogleWrapper.getInstance().getSDKVersion();
	}

	public String getNotifyURL() {
		return notifyUrl;
	}

	@Override
	public void setDebugMode(boolean debug) {
		PluginHelper.setDebugMode(debug);
	}
	
	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		if (cpInfo.containsKey("notifyUrl")) {
			notifyUrl = cpInfo.get("notifyUrl");
		}
		PluginWrapper.runOnMainThread(new Runnable() {
			static {
				ELibrary.getLibrary().i1("MTk4");
			}

			@Override
			public void run() {
				// Both outcomes go to payResult. The callback is passed into initSDK, and the code
				// below also calls it directly with the init result.
				ILoginCallback callback = new ILoginCallback() {
					static {
						ELibrary.getLibrary().i1("MTk3");
					}

					@Override
					public void onFailed(int ret, String msg) {
						payResult(ret, msg);
					}

					@Override
					public void onSuccessed(int ret, String msg) {
						payResult(ret, msg);
					}
				};
				// initSDK returns true once initialized, so a second IAPOnlineGoogle also reports
				// init success without initializing again.
				if (GoogleWrapper.getInstance().initSDK(mActivity, cpInfo, callback, IAPOnlineGoogle.this)) {
					callback.onSuccessed(InterfaceIAP.PAYRESULT_INIT_SUCCESS, "init success");
				} else {
					callback.onFailed(InterfaceIAP.PAYRESULT_INIT_FAIL, "init fail");
				}
			}
		});
	}

	private void payInSDK(Hashtable<String, String> productInfo) {
		// Copies productInfo so that adding server_url leaves the caller's table untouched; the
		// original table still goes to addPayment.
		Hashtable<String, String> info = new Hashtable<String, String>(productInfo);
		// orderIdUrl must be present in the plugin params, because Hashtable.put throws
		// NullPointerException on a null value.
		info.put("server_url", PluginHelper.getParamsInfo().get("orderIdUrl"));
		PluginHelper.pluginHttp(mActivity, info, new SdkHttpListener() {
			static {
				ELibrary.getLibrary().i1("MjAw");
			}

			@Override
			public void onError() {
				payResult(InterfaceIAP.PAYRESULT_FAIL, "get order id error");
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// A missing code or orderId key throws JSONException and lands in the catch,
					// which fails the purchase just as a non-zero code does, but with a different
					// message.
					if (json.getInt("code") != 0) {
						payResult(InterfaceIAP.PAYRESULT_FAIL, "get order id fail: " + response);
						return;
					}
					mOrderId = json.getString("orderId");
					// The order id is stored first because addPayment reads it through getOrderId.
					addPayment(productInfo);
				} catch (JSONException e) {
					LogE("get order id error", e);
					payResult(InterfaceIAP.PAYRESULT_FAIL, "get order id error");
				}
			}
		});
	}

	@Override
	public void payForProduct(Hashtable<String, String> productInfo) {
		LogD("payForProduct: " + productInfo);
		PluginWrapper.runOnMainThread(new Runnable() {
			static {
				ELibrary.getLibrary().i1("MTk5");
			}

			@Override
			public void run() {
				payInSDK(productInfo);
			}
		});
	}

	protected void payResult(int ret, String msg) {
		LogD("payResult: " + ret + " " + msg);
		ElraVikActivity.onPluginResult(LOG_TAG, ret, msg);
	}

	private void addPayment(Hashtable<String, String> productInfo) {
		// Product_Id is kept in a field so that the posted Runnable reads it when it runs.
		mChannelProductId = productInfo.get("Product_Id");
		PluginWrapper.runOnMainThread(new Runnable() {
			static {
				ELibrary.getLibrary().i1("MjAx");
			}

			@Override
			public void run() {
				try {
					// GP_Service is read at call time. If the billing service has not connected
					// yet, the null access is caught below and reported as "addPayment error".
					Bundle buyIntentBundle = GoogleWrapper.getInstance().GP_Service.getBuyIntent(3, mActivity.getPackageName(),
							mChannelProductId, "inapp", getOrderId());
					// For example, a RESPONSE_CODE of 7 produces "getBuyIntent fail: 7".
					if (buyIntentBundle.getInt("RESPONSE_CODE") != 0) {
						payResult(InterfaceIAP.PAYRESULT_FAIL, "getBuyIntent fail: " + buyIntentBundle.getInt("RESPONSE_CODE"));
						return;
					}
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					// The result comes back through the activity's onActivityResult, where
					// GoogleWrapper's callback matches PAY_REQUEST_CODE. The flag mask, flag
					// values and extra flags are all zero.
					mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), GoogleWrapper.PAY_REQUEST_CODE,
							new Intent(), 0, 0, 0);
				} catch (Exception e) {
					LogE("addPayment error", e);
					payResult(InterfaceIAP.PAYRESULT_FAIL, "addPayment error");
				}
			}
		});
	}

}
