/*
 * Result of PluginHelper.pluginHttp: the body on HTTP 200, otherwise onError.
 */
package com.elravik.Util;

public interface SdkHttpListener {
	void onResponse(String response);

	void onError();
}
