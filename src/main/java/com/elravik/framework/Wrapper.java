/*
 * Loads developer_info.properties from the activity's assets once and caches it as a string table.
 * This needs PluginWrapper.init first. On any failure the error is logged and the empty or partial
 * table is cached, so later calls do not retry.
 */
package com.elravik.framework;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

public class Wrapper {
	private static final String DEVELOPER_INFO_FILE = "developer_info.properties";
	private static Hashtable<String, String> mDeveloperInfo = null;

	public static synchronized Hashtable<String, String> getDeveloperInfo() {
		if (mDeveloperInfo == null) {
			Hashtable<String, String> info = new Hashtable<String, String>();
			try {
				InputStream in = PluginWrapper.getActivity().getAssets().open(DEVELOPER_INFO_FILE);
				Properties props = new Properties();
				props.load(in);
				in.close();
				for (String key : props.stringPropertyNames()) {
					info.put(key, props.getProperty(key));
				}
			} catch (Exception e) {
				PluginHelper.LogE("Wrapper", "getDeveloperInfo error", e);
			}
			mDeveloperInfo = info;
		}
		return mDeveloperInfo;
	}
}
