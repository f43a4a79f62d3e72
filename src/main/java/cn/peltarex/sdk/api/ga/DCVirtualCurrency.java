package cn.peltarex.sdk.api.ga;

import com.edog.ELibrary;

public class DCVirtualCurrency {

	static {
		ELibrary.getLibrary().i1("MTEw");
	}

	/**
	 * 充值成功接口的封装
	 */
	public static void paymentSuccess(String orderId, String iapId, double currencyAmount,
																	   String currencyType, String virtualCurrencyAmount, String paymentType) {}

}
