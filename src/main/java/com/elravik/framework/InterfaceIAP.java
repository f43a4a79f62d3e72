/*
 * Contract for a payment plugin. payForProduct takes product details as string pairs, and the
 * PAYRESULT constants are result codes for payment and for initialisation.
 */
package com.elravik.framework;

import java.util.Hashtable;

public interface InterfaceIAP {
	int PAYRESULT_SUCCESS = 0;
	int PAYRESULT_FAIL = 1;
	int PAYRESULT_INIT_SUCCESS = 5;
	int PAYRESULT_INIT_FAIL = 6;

	String getOrderId();

	String getPluginId();

	String getPluginVersion();

	String getSDKVersion();

	void setDebugMode(boolean debug);

	void payForProduct(Hashtable<String, String> productInfo);
}
