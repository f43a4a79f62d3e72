// Stand-in for the TyrantDB game analytics SDK: each call only logs itself with its values under the tag
// "TyrantdbGameTracker".
package com.xindong.tyrantdb;

import android.app.Activity;
import android.util.Log;

/**
 * Every method writes one info-level line: its own name followed by its arguments joined by single
 * spaces, with a null argument printed as "null".
 */
public class TyrantdbGameTracker {
    private static final String TAG = "TyrantdbGameTracker";

    public enum TGTUserSex { TGTSexUnknown }

    public enum TGTUserType { TGTTypeAnonymous, TGTTypeRegistered }

    public static void init(Activity activity, String appId, String channel, String version) {
        Log.i(TAG, "init " + appId + " " + channel + " " + version);
    }

    public static void onMissionStart(String missionId, String missionName) {
        Log.i(TAG, "onMissionStart " + missionId + " " + missionName);
    }

    public static void onMissionFinish(String missionId) {
        Log.i(TAG, "onMissionFinish " + missionId);
    }

    public static void onMissionFail(String missionId, String reason) {
        Log.i(TAG, "onMissionFail " + missionId + " " + reason);
    }

    public static void setLevel(int level) {
        Log.i(TAG, "setLevel " + level);
    }

    public static void setUser(String userId, TGTUserType type, TGTUserSex sex, int age, String name) {
        Log.i(TAG, "setUser " + userId + " " + type + " " + sex + " " + age + " " + name);
    }

    public static void setServer(String server) {
        Log.i(TAG, "setServer " + server);
    }
}
