/*
 * Looks up resources of the current Unity activity by name. getIdentifier goes through
 * Resources.getIdentifier, where 0 means not found, so getStringResources returns the default
 * value on 0.
 */
package com.facebook.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class ResoureHelper {

	public static Activity getCurrentActivity() {
		return UnityPlayer.currentActivity;
	}

	public static String getPackageName() {
		return getCurrentActivity().getPackageName();
	}

	public static int getIdentifier(String name, String className) {
		return getCurrentActivity().getResources().getIdentifier(name, className, getPackageName());
	}

	private static Object getResourceId(String name, String resourceType) {
		try {
			// Reflects on the app's generated R inner class, for example packageName +
			// ".R$styleable"; any failure yields null, which getStyleable turns into 0.
			return Class.forName(getPackageName() + ".R$" + resourceType).getField(name).get(null);
		} catch (Exception e) {
			return null;
		}
	}

	public static int[] getStyleableArray(String name) {
		return (int[]) getResourceId(name, "styleable");
	}
	
	public static int getStyleable(String name){
		Object id = getResourceId(name, "styleable");
		return id == null ? 0 : (Integer) id;
	}

	public static String getStringResources(String name, String defaultVal) {
		int id = getIdentifier(name, "string");
		return id == 0 ? defaultVal : getCurrentActivity().getString(id);
	}

	static {
		com.edog.ELibrary.getLibrary().i1("MTE0NQ==");
	}

}
