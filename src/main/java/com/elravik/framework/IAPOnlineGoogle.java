package com.elravik.framework;

import android.app.Activity;
import android.content.Context;

import com.edog.ELibrary;
import com.elravik.framework.unity.ElraVikActivity;

import java.util.Hashtable;

public class IAPOnlineGoogle implements InterfaceIAP {

	private static final String LOG_TAG = "IAPOnlineGoogle";
	Activity mActivity = null;
	private InterfaceIAP mIAPOnline = null;
	String mOrderId = "";
	String mChannelProductId = "";
	public String notifyUrl = "http://pay.elravik.com/v5/GoogleplayPayNotice/payNotice/";

	static {
		ELibrary.getLibrary().i1("MjAy");
	}

	public IAPOnlineGoogle(Context activity) {
		mActivity = (Activity) activity;
		mIAPOnline = this;
		Hashtable<String, String> params = PluginHelper.getParamsInfo();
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
		PluginWrapper.runOnMainThread(new IAPOnlineGoogle$1(this, cpInfo));
	}

	void payInSDK(Hashtable<String, String> productInfo) {
		Hashtable<String, String> info = new Hashtable<String, String>(productInfo);
		info.put("server_url", PluginHelper.getParamsInfo().get("orderIdUrl"));
		PluginHelper.pluginHttp(mActivity, info, new IAPOnlineGoogle$3(this, productInfo));
	}

	@Override
	public void payForProduct(Hashtable<String, String> productInfo) {
		LogD("payForProduct: " + productInfo);
		PluginWrapper.runOnMainThread(new IAPOnlineGoogle$2(this, productInfo));
	}

	protected void payResult(int ret, String msg) {
		LogD("payResult: " + ret + " " + msg);
		ElraVikActivity.onPluginResult(LOG_TAG, ret, msg);
	}

	void addPayment(Hashtable<String, String> productInfo) {
		mChannelProductId = productInfo.get("Product_Id");
		PluginWrapper.runOnMainThread(new IAPOnlineGoogle$4(this));
	}

}
