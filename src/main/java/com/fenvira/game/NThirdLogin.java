/*
 * Holds singleton state for a third-party login and pay channel, and most of its channel hooks are
 * left as empty methods. Resource lookups resolve names against the package of
 * UnityPlayer.currentActivity, so they need a current activity. Pay parses a flat JSON object into
 * the static product map. It then opens WebPageActivity on the UI thread with a pay URL built from
 * the thirdpayurl string resource and the role and server names.
 */
package com.fenvira.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvira.android.WebPageActivity;
import com.fenvira.util.NLog;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NThirdLogin {

    static String TAG = "NThirdLogin";

    static String channelId = "";
    static String channelName = "";

    static NThirdLogin m_instance = null;

    static String m_translate = "";
    static HashMap<String, String> m_productMap;

    /**
     * Creates the instance on the first call; every field is static, so any instance shares the
     * same state.
     */
    public static NThirdLogin Instance() {

        if(m_instance == null){
            m_instance = new NThirdLogin();
        }
        return m_instance;
    }

    static Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * Returns 0 when no resource has that name and type; getStringResources then falls back to its
     * default.
     */
    public static int getIdentifier(final String name, final String defType) {
        final String packageName = getPackageName();
        return getCurrentActivity().getResources().getIdentifier(name, defType, packageName);
    }

    static String getPackageName(){
        return getCurrentActivity().getPackageName();
    }

    public static String getStringResources(String key, String valueDefault){
        final int id = getIdentifier(key, "string");
        if (id > 0){
            return getCurrentActivity().getResources().getString(id);
        }else {
            return valueDefault;
        }
    }

    String ChannelId(){
        return channelId;
    }

    String ChannelName(){
        return channelName;
    }

    void Init(final String data){
        m_translate = data;
    }

    void UserCenter(final String data/*JSON*/){}

    void Exit(final String data/*JSON*/){}

    void HideToolBar(){

    }

    void ShowToolBar(){

    }

    void Login(){}

    void Logout(){}

    void Pay(final String data/*JSON*/){

        // A fresh map replaces the previous one on each call, so GetProductMap returns the latest
        // order's data.
        m_productMap = new HashMap<String, String>();
        JsonToHashMap(data, m_productMap);

        try {
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    String roleName = "";
                    String serverName = "";
                    if(m_productMap.containsKey("Role_Name")){
                        roleName = m_productMap.get("Role_Name");
                    }
                    if(m_productMap.containsKey("Server_Name")){
                        serverName = m_productMap.get("Server_Name");
                    }

                    // With Role_Name "Hero" and Server_Name "S1", String.format gives
                    // ?nickname=Hero&sname=S1. A missing key gives an empty value, and a missing
                    // thirdpayurl leaves only the query.
                    String url = getStringResources("thirdpayurl", "") + "?nickname=%s&sname=%s";
                    Intent intent = new Intent(getCurrentActivity(), WebPageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", String.format(url, roleName, serverName));
                    intent.putExtras(bundle);
                    getCurrentActivity().startActivity(intent);
                }
            });
        }
        catch(Exception e){
            e.printStackTrace();
            NLog.w(TAG, e.toString());
        }
    }

    void ReportOptData(final String data/*JSON*/){

    }

    void CreateRole(final String data/*JSON*/){

    }

    void UpgradeRole(final String data/*JSON*/){

    }

    void SubmitLoginGameRole(final String data/*JSON*/){

    }

    void BugReport(final String data/*JSON*/){

    }

    public String getTranslate(){
        return m_translate;
    }

    public HashMap<String, String> GetProductMap(){
        return m_productMap;
    }

    /**
     * Copies each top-level key with its value as a string, so numbers and nested values become
     * their text. Parsing finishes before any put, so malformed JSON is only logged and leaves the
     * map unchanged.
     */
    void JsonToHashMap(final String json, HashMap<String, String> map)
    {
        try
        {
            JSONObject object = new JSONObject(json);
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext())
            {
                String key = iterator.next();
                map.put(key, object.getString(key));
            }
        }
        catch (JSONException e)
        {
            NLog.w(TAG, "JsonToHashMap数据解析错误：" + e.toString());
        }
    }

}
