/*
 * Broadcast receiver for JPush intents that turns them into PushJ reports or a local broadcast. A
 * registration id is reported as "registrationId". A custom message is re-broadcast under the app
 * package's MESSAGE_RECEIVED_ACTION with its title, message and extras. A notification that is
 * received or opened is reported with its id, title, alert and extras. Any other action is only
 * logged.
 */
package com.elravik.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.edog.ELibrary;

import cn.jpush.android.api.JPushInterface;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	static {
		ELibrary.getLibrary().i1("MjA0");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every handled branch reads bundle, so those actions need extras; for any other action,
		// only the log line runs.
		Bundle bundle = intent.getExtras();
		String action = intent.getAction();
		PluginHelper.LogD(TAG, "onReceive - " + action);
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
			onActionResult(context, bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
			// The action string is built from the package name, so a receiver must register that
			// exact string to get the message.
			Intent msgIntent = new Intent(context.getPackageName() + ".MESSAGE_RECEIVED_ACTION");
			msgIntent.putExtra(PushJ.KEY_TITLE, bundle.getString(JPushInterface.EXTRA_TITLE));
			msgIntent.putExtra(PushJ.KEY_MESSAGE, bundle.getString(JPushInterface.EXTRA_MESSAGE));
			msgIntent.putExtra(PushJ.KEY_EXTRAS, bundle.getString(JPushInterface.EXTRA_EXTRA));
			context.sendBroadcast(msgIntent);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)
				|| JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			// One branch serves both notification actions, and the second argument says which one
			// happened; for example, ACTION_NOTIFICATION_OPENED gives "notificationOpened". The
			// arguments after it alternate between names and values.
			PushJ.report(0, JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)
					? "notificationOpened" : "notificationReceived",
					"id", bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID),
					"title", bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE),
					"alert", bundle.getString(JPushInterface.EXTRA_ALERT),
					PushJ.KEY_EXTRAS, bundle.getString(JPushInterface.EXTRA_EXTRA));
		}
	}

	public void onActionResult(Context context, String registrationId) {
		// Sends 0, the event name "registrationId" and one name/value pair carrying the id.
		PushJ.report(0, "registrationId", "registrationId", registrationId);
	}
}
