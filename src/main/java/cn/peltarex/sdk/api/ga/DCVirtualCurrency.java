/*
 * Sends one "DESelf_Payment" event per successful top-up, with order, product, amount and
 * payment-type fields.
 */
package cn.peltarex.sdk.api.ga;

import cn.peltarex.sdk.core.stats.EventParams;
import cn.peltarex.sdk.core.stats.EventTracker;

import com.edog.ELibrary;

public class DCVirtualCurrency {

	static {
		ELibrary.getLibrary().i1("MTEw");
	}

	/**
	 * 充值成功接口的封装
	 */
	public static void paymentSuccess(String orderId, String iapId, double currencyAmount,
																	   String currencyType, String virtualCurrencyAmount, String paymentType) {
		// currencyAmount is sent as a double and virtualCurrencyAmount as text, each in the type
		// the caller gave.
		EventTracker.trackEvent("DESelf_Payment", new EventParams().put("orderId", orderId).put("iapId", iapId)
				.put("currencyAmount", currencyAmount).put("currencyType", currencyType)
				.put("virtualCurrencyAmount", virtualCurrencyAmount).put("paymentType", paymentType));
	}

}
