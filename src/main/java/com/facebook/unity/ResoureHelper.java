package com.facebook.unity;

import android.app.Activity;

public class ResoureHelper {

	public static Activity getCurrentActivity() {
		return null;
	}

	public static String getPackageName() {
		return null;
	}

	public static int getIdentifier(String name, String className) {
		return 0;
	}

	private static Object getResourceId(String name, String resourceType) {
		return null;
	}

	public static int[] getStyleableArray(String name) {
		return null;
	}
	
	public static int getStyleable(String name){
		return 0;
	}

	public static String getStringResources(String name, String defaultVal) {
		return null;
	}

	static {
		com.edog.ELibrary.getLibrary().i1("MTE0NQ==");
	}

}
