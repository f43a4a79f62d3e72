/*
 * Exposes the event calls to JavaScript running in a WebView through @JavascriptInterface methods
 * that forward to Logger. Attribute maps arrive from the page as a JSON string, and parseParams
 * turns them into a HashMap before they are logged.
 */
package cn.peltarex.sdk.api.ga;

import android.content.Context;
import android.webkit.JavascriptInterface;

import cn.peltarex.sdk.core.stats.Logger;

import com.edog.ELibrary;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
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

	/**
	 * The page's JSON object as a map; null when it is not a JSON object.
	 */
	private Map parseParams(String params) {
		HashMap map = new HashMap();
		try {
			JSONObject json = new JSONObject(params);
			for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
				String key = keys.next();
				// json.get keeps each value's JSON type, so numbers, booleans and nested
				// JSONObject or JSONArray values go into the map as they are, and a JSON null
				// arrives as JSONObject.NULL.
				map.put(key, json.get(key));
			}
		} catch (JSONException e) {
			return null;
		}
		return map;
	}

	/**
	 * Only methods carrying this annotation can be called from page script on API 17 and later.
	 */
	@JavascriptInterface
	public void onEventWithMap(String eventId, String paramsMap) {
		Logger.logWithMap(eventId, parseParams(paramsMap));
	}

	@JavascriptInterface
	public void onEvent(String eventId) {
		Logger.log(eventId);
	}

	@JavascriptInterface
	public void onEventCount(String eventId, int count) {
		Logger.log(eventId, count);
	}

	@JavascriptInterface
	public void onEventCount(String eventId, long count) {
		// The long is narrowed to int, so both count overloads reach Logger.log(String, int).
		// Values outside the int range wrap; for example, 2147483648 becomes -2147483648.
		Logger.log(eventId, (int) count);
	}

	@JavascriptInterface
	public void onEventDuration(String eventId, long milliseconds) {
		Logger.log(eventId, milliseconds);
	}

}
