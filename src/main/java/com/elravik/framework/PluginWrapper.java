/*
 * Static holder for the host activity that also dispatches its lifecycle events. The activity
 * forwards each event to the matching static method, which calls every registered
 * IActivityCallback in registration order. getActivity and runOnMainThread have an activity to use
 * only after init.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class PluginWrapper {
	private static Activity mActivity = null;
	private static final List<IActivityCallback> mCallbacks = new ArrayList<IActivityCallback>();

	public static void init(Activity activity) {
		mActivity = activity;
	}

	public static Activity getActivity() {
		return mActivity;
	}

	/**
	 * Callbacks are only ever added here; registering one twice makes it run twice for each event.
	 */
	public static void setActivityCallback(IActivityCallback callback) {
		mCallbacks.add(callback);
	}

	public static void runOnMainThread(Runnable runnable) {
		mActivity.runOnUiThread(runnable);
	}

	public static void onPause() {
		for (IActivityCallback cb : mCallbacks) {
			cb.onPause();
		}
	}

	public static void onResume() {
		for (IActivityCallback cb : mCallbacks) {
			cb.onResume();
		}
	}

	public static void onStop() {
		for (IActivityCallback cb : mCallbacks) {
			cb.onStop();
		}
	}

	public static void onRestart() {
		for (IActivityCallback cb : mCallbacks) {
			cb.onRestart();
		}
	}

	public static void onDestroy() {
		for (IActivityCallback cb : mCallbacks) {
			cb.onDestroy();
		}
	}

	public static void onNewIntent(Intent intent) {
		for (IActivityCallback cb : mCallbacks) {
			cb.onNewIntent(intent);
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (IActivityCallback cb : mCallbacks) {
			cb.onActivityResult(requestCode, resultCode, data);
		}
	}
}
