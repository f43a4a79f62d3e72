package com.elravik.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.edog.ELibrary;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	static {
		ELibrary.getLibrary().i1("MjA0");
	}

	@Override
	public void onReceive(Context context, Intent intent) {

	}

	public void onActionResult(Context context, String clientisId ) {

	}
}
