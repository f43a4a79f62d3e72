package com.elravik.framework;

import android.app.Activity;
import android.content.Context;

import com.edog.ELibrary;

import java.util.Hashtable;

public class IAPOnlineGoogle implements InterfaceIAP {

	private static final String LOG_TAG = "IAPOnlineGoogle";
	private Activity mActivity = null;
	private InterfaceIAP mIAPOnline = null;
	private String mOrderId = "";
	private String mChannelProductId = "";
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
	}

	protected void LogE(String msg, Exception e) {
	}

	@Override
	public String getOrderId() {
		return null;
	}

	@Override
	public String getPluginId() {
		return null;
	}

	@Override
	public String getPluginVersion() {
		return null;
	}

	@Override
	public String getSDKVersion() {
		return null;
	}

	public String getNotifyURL() {
		return null;
	}

	@Override
	public void setDebugMode(boolean debug) {
	}
	
	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
	}

	private void payInSDK(Hashtable<String, String> productInfo) {
	}

	@Override
	public void payForProduct(Hashtable<String, String> productInfo) {
	}

	protected void payResult(int ret, String msg) {
	}

	private void addPayment(Hashtable<String, String> productInfo) {
	}

}
