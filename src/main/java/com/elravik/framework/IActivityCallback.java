/*
 * Lifecycle and result events of the host activity, which PluginWrapper forwards to each
 * registered callback.
 */
package com.elravik.framework;

import android.content.Intent;

public interface IActivityCallback {
	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onDestroy();

	void onNewIntent(Intent intent);

	void onPause();

	void onRestart();

	void onResume();

	void onStop();
}
