/*
 * Logging helpers and a form-POST helper for the plugins. Debug logging depends on a flag that is
 * read once from the developer info's "debugMode" entry and cached, unless setDebugMode sets it
 * first. pluginHttp sends string pairs to the address in their "server_url" entry on a new thread
 * and reports back through SdkHttpListener.
 */
package com.elravik.framework;

import android.content.Context;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

public class PluginHelper {
	private static final String LOG_TAG = "PluginHelper";
	private static Boolean mDebug = null;

	public static void LogD(String tag, String msg) {
		if (getDebugModeStatus()) {
			Log.d(tag, msg);
		}
	}

	public static void LogI(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void LogE(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void LogE(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}

	public static Hashtable<String, String> getParamsInfo() {
		return Wrapper.getDeveloperInfo();
	}

	/**
	 * Only the exact text "true" turns debug on. If the developer info cannot be loaded it is
	 * empty, and debug stays off until setDebugMode.
	 */
	public static boolean getDebugModeStatus() {
		if (mDebug == null) {
			mDebug = "true".equals(getParamsInfo().get("debugMode"));
		}
		return mDebug;
	}

	public static void setDebugMode(boolean debug) {
		mDebug = debug;
	}

	public static void pluginHttp(Context ctx, final Hashtable<String, String> info, final SdkHttpListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = null;
				try {
					StringBuilder body = new StringBuilder();
					// Every pair except server_url becomes a URL-encoded form field. For example,
					// {server_url, a="1 2", b="x"} gives a=1+2&b=x, in the table's iteration order
					// rather than insertion order.
					for (Map.Entry<String, String> pair : info.entrySet()) {
						if ("server_url".equals(pair.getKey())) {
							continue;
						}
						if (body.length() > 0) {
							body.append('&');
						}
						body.append(URLEncoder.encode(pair.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(info.get("server_url")).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					// Only HTTP 200 yields a response; any other code, or any exception, leaves
					// response null.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buf = new byte[1024];
						for (int n; (n = in.read(buf)) > 0;) {
							bytes.write(buf, 0, n);
						}
						in.close();
						response = bytes.toString("UTF-8");
					}
					conn.disconnect();
				} catch (Exception e) {
					LogE(LOG_TAG, "pluginHttp error", e);
				}
				// The listener runs on this background thread, not on the main thread.
				if (response == null) {
					listener.onError();
				} else {
					LogD(LOG_TAG, "pluginHttp response: " + response);
					listener.onResponse(response);
				}
			}
		}).start();
	}
}
