// Stand-in for the JPush SDK's entry point (the push service is not part of this build). It keeps the state the
// calls set, answers alias/tags on the main thread (code 0, or 6002 "timed out" once after a test's timeoutOnce()),
// and on init hands the app a registration id as the SDK does, with ACTION_REGISTRATION_ID.
package cn.jpush.android.api;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    public static boolean debug, stopped, crashHandler;
    public static String registrationId, alias;
    public static Set<String> tags;
    public static Set<Integer> pushDays;
    public static int[] pushHours, silenceTime;
    public static int latestNumber;
    private static boolean timeout;

    public static void timeoutOnce() {
        timeout = true;
    }

    public static void setDebugMode(boolean b) {
        debug = b;
    }

    /**
     * The real SDK gets the registration id from its push server; this stub makes up a random
     * 18-character id once per run and broadcasts it at once on every init.
     */
    public static void init(Context context) {
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
        }
        context.sendBroadcast(new Intent(ACTION_REGISTRATION_ID).setPackage(context.getPackageName())
                .putExtra(EXTRA_REGISTRATION_ID, registrationId));
    }

    /**
     * Only sets a flag, where the real SDK stops its push service.
     */
    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    private static boolean answer(TagAliasCallback callback, String a, Set<String> t) {
        final int code = timeout ? 6002 : 0;
        timeout = false;
        new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(code, a, t));
        return code == 0;
    }

    public static void setAlias(Context context, String a, TagAliasCallback callback) {
        if (answer(callback, a, null)) {
            alias = a;
        }
    }

    public static void setTags(Context context, Set<String> t, TagAliasCallback callback) {
        if (answer(callback, null, t)) {
            tags = t;
        }
    }

    public static Set<String> filterValidTags(Set<String> t) {
        Set<String> valid = new LinkedHashSet<String>();
        for (String tag : t) {
            if (tag != null && tag.matches("[\\w\\u4e00-\\u9fa5@!#$&*+=.|]{1,40}")) {
                valid.add(tag);
            }
        }
        return valid;
    }

    /**
     * Only stored here, where the real SDK limits when notifications show.
     */
    public static void setPushTime(Context context, Set<Integer> days, int startHour, int endHour) {
        pushDays = days;
        pushHours = new int[] {startHour, endHour};
    }

    public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        silenceTime = new int[] {startHour, startMinute, endHour, endMinute};
    }

    public static void setLatestNotificationNumber(Context context, int num) {
        latestNumber = num;
    }

    public static void clearAllNotifications(Context context) {
        context.getSystemService(NotificationManager.class).cancelAll();
    }

    public static void clearNotificationById(Context context, int id) {
        context.getSystemService(NotificationManager.class).cancel(id);
    }

    public static void initCrashHandler(Context context) {
        crashHandler = true;
    }

    public static void stopCrashHandler(Context context) {
        crashHandler = false;
    }

    public static void requestPermission(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }
}
