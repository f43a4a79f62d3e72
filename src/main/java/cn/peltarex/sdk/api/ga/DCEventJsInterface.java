package cn.peltarex.sdk.api.ga;

import android.content.Context;

import com.edog.ELibrary;

import java.util.Map;

/**
 * js交互分析额外封装
 */
public class DCEventJsInterface {

	private Context context;

	static {
		ELibrary.getLibrary().i1("MTAx");
	}

	public DCEventJsInterface(Context context){
		this.context = context;
	}

	private Map parseParams(String params) {
		return null;
	}

	public void onEventWithMap(String eventId, String paramsMap) {}

	public void onEvent(String eventId) {}

	public void onEventCount(String eventId, int count) {}

	public void onEventCount(String eventId, long count) {}

	public void onEventDuration(String eventId, long milliseconds) {}

}
