/*
 * Wraps the JPush SDK behind InterfacePush and routes its results back to the game as JSON through
 * report, which hands them to ElraVikActivity.onPluginResult. The constructor stores the context
 * and itself in static fields, so the most recently built instance is what getAdapter returns and
 * what every method uses. It then, on the main thread, sets the SDK debug mode, initializes the
 * SDK and registers a broadcast receiver for incoming messages. Alias and tag requests use
 * callbacks that, on code 6002, post a delayed message to a main-looper Handler, which reissues
 * the same SDK call a minute later.
 */
package com.elravik.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elravik.framework.unity.ElraVikActivity;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushJ implements InterfacePush {

    /**
     * These three names serve both as the intent extra keys read in MessageReceiver and as the
     * JSON keys sent to the game.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    protected static String LOG_TAG = "PushJ";
    private static Context mContext = null;

    /**
     * Message.what codes that mHandler uses to tell a delayed alias retry from a tags retry.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    private static final String SDK_VERSION = "2.2.0";
    private static final String PLUGIN_VERSION = "2.0.9_2.2.0";

    private static boolean isDebug = true;

    private static PushJ mPushJ = null;

    /**
     * Stays true unless developer info has JPUnload set to exactly "false"; closePush unregisters
     * the receiver only while this is true.
     */
    private static boolean m_bUnload = true;

    public PushJ(Context context) {
        mContext = context;

        mPushJ = this;

        if (Wrapper.getDeveloperInfo().get("JPUnload").equals(
                "false")) {
            m_bUnload = false;
        }

        isDebug = PluginHelper.getDebugModeStatus();
        setActivityCallback();

        // 推送消息接收广播
        MESSAGE_RECEIVED_ACTION = mContext.getPackageName()
                + ".MESSAGE_RECEIVED_ACTION";

        // MESSAGE_RECEIVED_ACTION is assigned just above because registerMessageReceiver, called
        // inside this runnable, filters on it; setDebugMode runs before init.
        PluginWrapper.runOnMainThread(new Runnable() {
            static {
                com.edog.ELibrary.getLibrary().i1("MjE4");
            }

            @Override
            public void run() {
                JPushInterface.setDebugMode(isDebug);
                JPushInterface.init(mContext);
                registerMessageReceiver();
            }
        });

    }

    public static PushJ getAdapter() {
        return mPushJ;
    }

    /**
     * pairs alternate key and value, so its length must be even and each even index must hold a
     * String. For example report(0, "setAlias", "alias", "a1") sends
     * {"action":"setAlias","alias":"a1"}. A JSONException is swallowed, so whatever was put before
     * it is still sent.
     */
    static void report(int code, String action, Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
        }
        ElraVikActivity.onPluginResult("PushJ", code, json.toString());
    }

    /**
     * A failure inside the logging call is passed on to LogE instead of propagating.
     */
    protected void LogD(String msg) {
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

    /**
     * A null exception selects the two-argument log call.
     */
    protected void LogE(String msg, Exception e) {
        if (null == e) {
            PluginHelper.LogE(LOG_TAG, msg);
        } else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

    public void clearAllNotifications() {
        JPushInterface.clearAllNotifications(mContext);
    }

    public void clearNotificationById(int notificationId) {
        JPushInterface.clearNotificationById(mContext, notificationId);
    }

    /**
     * Unregistering is skipped when m_bUnload is false, and any error from it is ignored; stopPush
     * runs either way.
     */
    public void closePush() {
        LogD("closePush invoked!");
        if (m_bUnload) {
            try {
                mContext.unregisterReceiver(mMessageReceiver);
            } catch (Exception e) {
            }
        }
        JPushInterface.stopPush(mContext);
    }

    /**
     * Only logs; no SDK call is made for deleting an alias or tags.
     */
    public void delAlias(String sequence) {
        LogD("delAlias doesn`t support");
    }

    public void delTags(ArrayList<String> tags) {
        LogD("delTags doesn`t support");
    }

    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public String getSDKVersion() {
        LogD("getSDKVersion invoked!");
        return SDK_VERSION;
    }

    public void initCrashHandler() {
        JPushInterface.initCrashHandler(mContext);
    }

    public boolean isPushStopped() {
        return JPushInterface.isPushStopped(mContext);
    }

    /**
     * A new receiver replaces the stored one on each call, and closePush unregisters only the one
     * stored last.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        mContext.registerReceiver(mMessageReceiver, filter);
    }

    public void requestPermission() {
        JPushInterface.requestPermission(mContext);
    }

    protected void setActivityCallback() {
        // activity回调函数
        IActivityCallback cb = new IActivityCallback() {
            static {
                com.edog.ELibrary.getLibrary().i1("MjIy");
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode,
                    Intent data) {
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void onNewIntent(Intent intent) {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onRestart() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onStop() {
            }
        };

        // 设置activity回调接口
        PluginWrapper.setActivityCallback(cb);
    }

    /**
     * The outcome arrives later in mAliasCallback, not as a return value.
     */
    public void setAlias(String alias) {
        LogD("setAlias(" + alias.toString() + ")" + "  invoked!");
        JPushInterface.setAlias(mContext, alias, mAliasCallback);
    }

    /**
     * isDebug is read only by the constructor's main-thread runnable, so this changes the SDK's
     * debug mode only if it runs before that runnable does.
     */
    public void setDebugMode(boolean b) {
        LogD("setDebugMode invoked!");
        isDebug = b;
    }

    public void setLatestNotificationNumber(int num) {
        JPushInterface.setLatestNotificationNumber(mContext, num);
    }

    /**
     * days is scanned for the digits 0 to 6 anywhere in the string, so "1,3,5" and "135" both give
     * {1,3,5}, "10" gives {0,1} and other digits are ignored. A missing key or a non-numeric hour
     * is logged and nothing is set.
     */
    public void setPushTime(JSONObject jsonObject) {
        try {
            String startHours = jsonObject.getString("startHour");
            String endHours = jsonObject.getString("endHour");
            String days = jsonObject.getString("days");

            Set<Integer> daySet = new HashSet<Integer>();

            if (days.contains("0")) {
                daySet.add(0);
            }
            if (days.contains("1")) {
                daySet.add(1);
            }
            if (days.contains("2")) {
                daySet.add(2);
            }
            if (days.contains("3")) {
                daySet.add(3);
            }
            if (days.contains("4")) {
                daySet.add(4);
            }
            if (days.contains("5")) {
                daySet.add(5);
            }
            if (days.contains("6")) {
                daySet.add(6);
            }

            JPushInterface.setPushTime(mContext, daySet,
                    Integer.parseInt(startHours), Integer.parseInt(endHours));
        } catch (Exception e) {
            LogE("setPushTime error", e);
        }
    }

    /**
     * All four values are read as strings and parsed to ints; any missing or non-numeric one logs
     * the error and skips the SDK call.
     */
    public void setSilenceTime(JSONObject jsonObject) {
        try {
            String startHours = jsonObject.getString("startHour");
            String startMinutes = jsonObject.getString("startMinute");
            String endHours = jsonObject.getString("endHour");
            String endMinutes = jsonObject.getString("endMinute");

            JPushInterface.setSilenceTime(mContext,
                    Integer.parseInt(startHours),
                    Integer.parseInt(startMinutes), Integer.parseInt(endHours),
                    Integer.parseInt(endMinutes));
        } catch (Exception e) {
            LogE("setSilenceTime error", e);
        }
    }

    /**
     * The LinkedHashSet drops duplicates while keeping first-seen order, so ["a","b","a"] becomes
     * {a,b} before the SDK filters out invalid tags.
     */
    public void setTags(ArrayList<String> tags) {
        LogD("setTag(" + tags.toString() + ")" + "  invoked!");

        Set<String> tagSets = new LinkedHashSet<String>();
        for (int i = 0; i < tags.size(); i++) {
            tagSets.add(tags.get(i));
        }

        JPushInterface.setTags(mContext,
                JPushInterface.filterValidTags(tagSets), mTagsCallback);
    }

    /**
     * Resumes delivery through resumePush, reversing the stopPush done in closePush.
     */
    public void startPush() {
        LogD("startPush invoked!");
        JPushInterface.resumePush(mContext);
    }

    public void stopCrashHandler() {
        JPushInterface.stopCrashHandler(mContext);
    }

    /**
     * Empty until the constructor sets it to the package name plus ".MESSAGE_RECEIVED_ACTION";
     * onReceive compares against it.
     */
    public String MESSAGE_RECEIVED_ACTION = "";
    private MessageReceiver mMessageReceiver;

    public class MessageReceiver extends BroadcastReceiver {
        static {
            com.edog.ELibrary.getLibrary().i1("MjIz");
        }

        public MessageReceiver() {
        }

        /**
         * Extras are read as strings; a missing one yields null, and JSONObject.put with a null
         * value leaves that key out of the report.
         */
        public void onReceive(final Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                report(0, "receiveMessage", KEY_TITLE,
                        intent.getStringExtra(KEY_TITLE), KEY_MESSAGE,
                        intent.getStringExtra(KEY_MESSAGE), KEY_EXTRAS,
                        intent.getStringExtra(KEY_EXTRAS));
            }
        }
    }

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        static {
            com.edog.ELibrary.getLibrary().i1("MjE5");
        }

        // Code 6002 schedules the same alias to be set again after 60,000 ms and reports nothing;
        // each later 6002 schedules another retry. Every other code, success included, is
        // reported.
        public void gotResult(int code, String alias, Set<String> tags) {
            if (code == 6002) {
                LogD("setAlias timed out, retry in 60s");
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                return;
            }
            report(code, "setAlias", "alias", alias);
        }
    };

    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        static {
            com.edog.ELibrary.getLibrary().i1("MjIw");
        }

        // On 6002 the tag set returned by the SDK is re-posted unchanged for a retry in 60
        // seconds; other codes are reported with the tags as a JSON array.
        public void gotResult(int code, String alias, Set<String> tags) {
            if (code == 6002) {
                LogD("setTags timed out, retry in 60s");
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                return;
            }
            report(code, "setTags", "tags", new JSONArray(tags));
        }
    };

    /**
     * Bound to the main looper, so retries run on the UI thread whatever thread the callback came
     * from; msg.obj is cast back to the type that matches msg.what.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        static {
            com.edog.ELibrary.getLibrary().i1("MjIx");
        }

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SET_ALIAS) {
                JPushInterface.setAlias(mContext, (String) msg.obj, mAliasCallback);
            } else if (msg.what == MSG_SET_TAGS) {
                JPushInterface.setTags(mContext, (Set<String>) msg.obj, mTagsCallback);
            }
        }
    };

}
