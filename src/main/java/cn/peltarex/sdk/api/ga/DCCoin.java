/*
 * Sends virtual-currency events to EventTracker: use, get and buy each have their own event name
 * and put their arguments into EventParams under keys that match the parameter names. No state is
 * kept, and each call produces exactly one event.
 */
package cn.peltarex.sdk.api.ga;

import cn.peltarex.sdk.core.stats.EventParams;
import cn.peltarex.sdk.core.stats.EventTracker;

import com.edog.ELibrary;

/**
 * 虚拟货币系统。充值、获得、消耗统计接口封装
 */
public class DCCoin {

	static {
		ELibrary.getLibrary().i1("OTk=");
	}

	/**
	 * 虚拟货币消耗API
	 */
	public static void use(String itemId, String itemType, long itemCount, String reason) {
		EventTracker.trackEvent("DESelf_CoinUse", new EventParams().put("itemId", itemId).put("itemType", itemType)
				.put("itemCount", itemCount).put("reason", reason));
	}

	/**
	 * 虚拟货币获得API
	 */
	public static void get(String itemId, String itemType, long itemCount, String reason) {
		EventTracker.trackEvent("DESelf_CoinGet", new EventParams().put("itemId", itemId).put("itemType", itemType)
				.put("itemCount", itemCount).put("reason", reason));
	}

	/**
	 * 虚拟货币购买API
	 */
	public static void buy(double costCount, String costType, String itemId, long itemCount, String reason) {
		// costCount is a double, so fractional prices pass through unchanged, while itemCount
		// stays a whole long as in use and get.
		EventTracker.trackEvent("DESelf_CoinBuy", new EventParams().put("costCount", costCount).put("costType", costType)
				.put("itemId", itemId).put("itemCount", itemCount).put("reason", reason));
	}

}
