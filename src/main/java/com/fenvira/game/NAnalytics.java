/*
 * Forwards game analytics calls to two SDKs: AppsFlyer for tracking start, login, purchase and
 * custom events, and TyrantdbGameTracker for level progress, player level and user identity. One
 * lazily created instance serves callers, and each method logs its name through NLog before
 * calling its SDK. The AppsFlyer calls take the application context of
 * UnityPlayer.currentActivity, so they assume a Unity activity is running. init and initAppsFlyer
 * pass the keys each SDK is set up with.
 */
package com.fenvira.game;

import com.appsflyer.AppsFlyerLib;
import com.fenvira.util.NLog;
import com.unity3d.player.UnityPlayer;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NAnalytics {
    static NAnalytics m_instance = null;

    static String TAG = "NAnalytics";

    public static NAnalytics Instance()
    {
        if (m_instance == null)
            m_instance = new NAnalytics();

        return m_instance;
    }

    /**
     * Copies only the top-level keys of jsonStr into hashMap, with nested objects or arrays stored
     * as the values org.json returns. For example, {"level":3,"mode":"hard"} gives level→3 and
     * mode→"hard". If jsonStr does not parse, the exception is logged and hashMap is left as it
     * was.
     */
    void JsonToHashMap(String jsonStr, Map<String, Object> hashMap)
    {
        try {
            JSONObject j = new JSONObject(jsonStr);
            for (Iterator<String> iter = j.keys(); iter.hasNext(); ) {
                String key = iter.next();
                Object val = j.get(key);
                hashMap.put(key, val);
            }
        }catch(JSONException e) {
            NLog.w(TAG, "JsonToHashMap数据解析错误：" + e.toString());
        }
    }

    /**
     * A malformed afParams string still sends the event, only with an empty parameter map.
     */
    void eventAppsFlyer(String eventName, String afParams)
    {
        NLog.d(TAG, "eventAppsFlyer");
        Map<String, Object> af = new HashMap<String, Object>();
        JsonToHashMap(afParams, af);
        AppsFlyerLib.trackEvent(UnityPlayer.currentActivity.getApplicationContext(),eventName, af);
    }

    void init(String appKey, String channel, boolean debug )
    {
        NLog.d(TAG, "init." + "channel " + channel);
        TyrantdbGameTracker.init(UnityPlayer.currentActivity, appKey, channel, null);
    }

    /**
     * The key is set before sendTracking, so the tracking report goes out under it.
     */
    void initAppsFlyer(String key,String appIdentifier)
    {
        NLog.d(TAG, "initAppsFlyer");
        AppsFlyerLib.setAppsFlyerKey(key);
        AppsFlyerLib.sendTracking(UnityPlayer.currentActivity.getApplicationContext());
    }

    void levelFail(String key,String value)
    {
        NLog.d(TAG, "levelFail");
        TyrantdbGameTracker.onMissionFail(key, value);
    }

    void levelFinish(String key)
    {
        NLog.d(TAG, "levelFinish");
        TyrantdbGameTracker.onMissionFinish(key);
    }

    void levelStart(String key,String value)
    {
        NLog.d(TAG, "levelStart");
        TyrantdbGameTracker.onMissionStart(key, value);
    }

    /**
     * The login event is sent first, with the id as its af_description. The id becomes the
     * AppsFlyer customer user id only afterwards.
     */
    void loginAppsFlyer(String userId)
    {
        NLog.d(TAG, "loginAppsFlyer");
        Map<String, Object> loginValues = new HashMap<String, Object>();
        loginValues.put("af_description", userId);
        AppsFlyerLib.trackEvent(UnityPlayer.currentActivity.getApplicationContext(), "af_login", loginValues);
        AppsFlyerLib.setCustomerUserId(userId);
    }

    void purchaseAppsFlyer(float revenue,String contentType,String contentId,String currency)
    {
        NLog.d(TAG, "purchaseAppsFlyer");
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // Revenue is boxed as a Float; the four values go under af_ parameter names for the
        // af_purchase event.
        eventValue.put("af_revenue", revenue);
        eventValue.put("af_content_type", contentType);
        eventValue.put("af_content_id", contentId);
        eventValue.put("af_currency", currency);
        AppsFlyerLib.trackEvent(UnityPlayer.currentActivity.getApplicationContext(), "af_purchase", eventValue);
    }

    void setLevel(int level)
    {
        NLog.d(TAG, "setLevel");
        TyrantdbGameTracker.setLevel(level);
    }

    void setUser( String userId, String userName, int userSex, int userType, String server)
    {
        NLog.d(TAG, "serUsuer");
        TyrantdbGameTracker.TGTUserSex sex = TyrantdbGameTracker.TGTUserSex.TGTSexUnknown;
        TyrantdbGameTracker.TGTUserType type = TyrantdbGameTracker.TGTUserType.TGTTypeAnonymous;
        // A userType of 1 maps to a registered user and any other value stays anonymous. Sex is
        // always sent as unknown, and the server is set after the user.
        if(userType == 1)
            type = TyrantdbGameTracker.TGTUserType.TGTTypeRegistered;

        TyrantdbGameTracker.setUser(userId, type, sex, 1, userName);
        TyrantdbGameTracker.setServer(server);
    }
}
