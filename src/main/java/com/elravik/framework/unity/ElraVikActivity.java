/*
 * Loads the plugin classes named in the developer info and relays plugin results to a Unity
 * script. Plugins are kept by name for getPlugin. Results go as JSON to the game object and method
 * set by setCallBackBinding.
 */
package com.elravik.framework.unity;

import android.content.Context;

import com.elravik.framework.PluginHelper;
import com.elravik.framework.PluginWrapper;
import com.elravik.framework.Wrapper;
import com.unity3d.player.UnityPlayer;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class ElraVikActivity {
	private static final String LOG_TAG = "ElraVikActivity";
	private static final Hashtable<String, Object> mPlugins = new Hashtable<String, Object>();
	private static CallBackBinding mCallBackBinding = null;

	public static void nativeLoadPlugins() {
		// The "plugins" entry is split on commas with no trimming. Each name is loaded as
		// com.elravik.framework.<name> through a Context constructor that is given the activity. A
		// name that fails to load is logged and skipped.
		for (String name : Wrapper.getDeveloperInfo().get("plugins").split(",")) {
			try {
				mPlugins.put(name, Class.forName("com.elravik.framework." + name)
						.getConstructor(Context.class).newInstance(PluginWrapper.getActivity()));
			} catch (Exception e) {
				PluginHelper.LogE(LOG_TAG, "load plugin " + name + " error", e);
			}
		}
	}

	public static Object getPlugin(String name) {
		return mPlugins.get(name);
	}

	public static void setCallBackBinding(String gameObjectName, String callBackName) {
		mCallBackBinding = new CallBackBinding(gameObjectName, callBackName);
	}

	public static void onPluginResult(String plugin, int code, String msg) {
		JSONObject result = new JSONObject();
		try {
			result.put("plugin", plugin).put("code", code).put("msg", msg);
		} catch (JSONException e) {
			PluginHelper.LogE(LOG_TAG, "onPluginResult error", e);
		}
		// Without a binding the result is logged and dropped.
		if (mCallBackBinding == null) {
			PluginHelper.LogE(LOG_TAG, "no CallBackBinding for " + result);
			return;
		}
		UnityPlayer.UnitySendMessage(mCallBackBinding.getGameObjectName(), mCallBackBinding.getFunctionName(), result.toString());
	}
}
