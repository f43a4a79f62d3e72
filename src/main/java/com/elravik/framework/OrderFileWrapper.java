/*
 * Keeps a list of orders as a JSON array in a file in the app's files directory, reached through
 * one shared instance. Each change reads the whole file, edits the array and rewrites the whole
 * file. The synchronized methods keep these read-modify-write steps from interleaving on that
 * instance. Orders are matched by their "json" value, and each carries a notify_times count that
 * getOrderSendInfo leaves out. setContext must be called before any method that touches the file.
 */
package com.elravik.framework;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFileWrapper {
	private static final String LOG_TAG = "OrderFileWrapper";
	private static final String ORDER_FILE = "elravik_orders.json";
	private static final String NOTIFY_TIMES = "notify_times";
	private static OrderFileWrapper mInstance = null;
	private Context mContext = null;

	public static synchronized OrderFileWrapper getInstance() {
		if (mInstance == null) {
			mInstance = new OrderFileWrapper();
		}
		return mInstance;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * A missing file, or any read or parse error, gives an empty array.
	 */
	public synchronized JSONArray getOrderJSONArray() {
		File file = new File(mContext.getFilesDir(), ORDER_FILE);
		try {
			if (file.exists()) {
				FileInputStream in = new FileInputStream(file);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				for (int n; (n = in.read(buf)) > 0;) {
					bytes.write(buf, 0, n);
				}
				in.close();
				return new JSONArray(bytes.toString("UTF-8"));
			}
		} catch (Exception e) {
			PluginHelper.LogE(LOG_TAG, "getOrderJSONArray error", e);
		}
		return new JSONArray();
	}

	private void saveOrders(JSONArray orders) {
		try {
			FileOutputStream out = new FileOutputStream(new File(mContext.getFilesDir(), ORDER_FILE));
			out.write(orders.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			PluginHelper.LogE(LOG_TAG, "saveOrders error", e);
		}
	}

	/**
	 * Returns the first entry whose "json" string equals the order's, or -1. Two orders with equal
	 * "json" count as one.
	 */
	private int indexOf(JSONArray orders, JSONObject order) {
		for (int i = 0; i < orders.length(); i++) {
			if (orders.optJSONObject(i).optString("json").equals(order.optString("json"))) {
				return i;
			}
		}
		return -1;
	}

	public synchronized boolean isOrderNeedNotify(JSONObject order) {
		return indexOf(getOrderJSONArray(), order) >= 0;
	}

	/**
	 * Reads the count from the given object, not from the file; it is 0 when the key is absent.
	 */
	public int getOrderNotifyTimes(JSONObject order) {
		return order.optInt(NOTIFY_TIMES);
	}

	/**
	 * The count is set on the passed object even when no entry on file matches. The file is
	 * rewritten only on a match.
	 */
	public synchronized void setOrderNotifyTimes(JSONObject order, int times) {
		try {
			order.put(NOTIFY_TIMES, times);
			JSONArray orders = getOrderJSONArray();
			int index = indexOf(orders, order);
			if (index >= 0) {
				orders.put(index, order);
				saveOrders(orders);
			}
		} catch (JSONException e) {
			PluginHelper.LogE(LOG_TAG, "setOrderNotifyTimes error", e);
		}
	}

	public Hashtable<String, String> getOrderSendInfo(JSONObject order) {
		Hashtable<String, String> info = new Hashtable<String, String>();
		Iterator<String> keys = order.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (!NOTIFY_TIMES.equals(key)) {
				info.put(key, order.optString(key));
			}
		}
		return info;
	}

	/**
	 * A new order starts at notify_times 1. It is appended even when an entry with the same "json"
	 * is already on file.
	 */
	public synchronized JSONObject addOrder(Hashtable<String, String> info) {
		JSONObject order = new JSONObject(info);
		try {
			order.put(NOTIFY_TIMES, 1);
		} catch (JSONException e) {
			PluginHelper.LogE(LOG_TAG, "addOrder error", e);
		}
		saveOrders(getOrderJSONArray().put(order));
		return order;
	}

	public synchronized void dropOrder(JSONObject order) {
		JSONArray orders = getOrderJSONArray();
		int index = indexOf(orders, order);
		if (index >= 0) {
			orders.remove(index);
			saveOrders(orders);
		}
	}
}
