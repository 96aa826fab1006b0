/*
 * Reads and writes app settings in one private SharedPreferences file named by preferenceName: the
 * first-launch flag, per-device firmware info as JSON, arbitrary strings and the local-logcat
 * toggle. Every write uses commit, which writes synchronously before returning.
 */
package com.cytavex.roadcontrol.Tools;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class LuDefaultSetting {

    private static final String TAG = "LuDefaultSetting";

    private static final String preferenceName = "APPPreference";

    // 首次启动应用的 flag
    private static final String g_isFirstLaunchKey = "g_isFirstLaunchKey";
    public static boolean isFirstLaunch(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Defaults to true when the key is absent, so it stays true until
        // setIsFirstLaunch(context, false) is stored.
        return sharedPref.getBoolean(g_isFirstLaunchKey, true);
    }
    public static void setIsFirstLaunch(Context context, boolean isFirstLanunch){
        SharedPreferences sharedPref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(g_isFirstLaunchKey, isFirstLanunch);
        editor.commit();
    }

    // 存储设备的固件信息
    private static final String g_currentFirmwareInfo = "g_currentFirmwareInfo";
    public static JSONObject loadFirmwareInfo(Context context, String wifiMac) throws JSONException {
        SharedPreferences sharedPref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // One entry per device: the constant prefix is joined with wifiMac, so a null wifiMac
        // gives the suffix "null".
        String key = g_currentFirmwareInfo + wifiMac;
        String currentFirmwareS = sharedPref.getString(key, null);
        if(currentFirmwareS == null){
            return null;
        }
        // A stored value that is not valid JSON makes the constructor throw JSONException to the
        // caller.
        return new JSONObject(currentFirmwareS);
    }
    public static void updateFirmwareInfo(Context context, JSONObject firmwareInfo, String wifiMac){
        SharedPreferences sharedPref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        String key = g_currentFirmwareInfo + wifiMac;
        // Passing null deletes the entry, after which loadFirmwareInfo returns null for that
        // device.
        if (firmwareInfo == null){
            editor.remove(key);
        }else{
            editor.putString(key, firmwareInfo.toString());
        }
        editor.commit();
    }

    /**
     * Key names meant for getStringForKey and setStringForKey.
     */
    public static final String g_pushAppidKey = "g_pushAppidKey";
    public static final String g_lastMediaTypePrefence = "g_lastMediaTypePrefence";
    /*
        通用获取／存储 String
     */
    public static String getStringForKey(Context context, String key){
        SharedPreferences sharedPref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // An absent key yields an empty string, not null, so a value removed by
        // setStringForKey(null) reads back as "".
        return sharedPref.getString(key, "");
    }
    public static void setStringForKey(Context context, String str, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (str == null){
            editor.remove(key);
        }else{
            editor.putString(key, str);
        }
        editor.commit();
    }

    public static final String g_FCMTokenKey = "g_FCMTokenKey";

    /*
        本地 Log
    */
    // 用于存储是否打开本地log
    private static final String g_logcatStateKey = "g_logcatStateKey";

    public static boolean isOpenedLogcat(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Defaults to false. LuBasicApplication reads this only in onCreate, so a change made
        // through openLogcat takes effect on the next launch.
        return sharedPref.getBoolean(g_logcatStateKey, false);
    }

    public static void openLogcat(Context context, boolean open){
        SharedPreferences sharedPref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(g_logcatStateKey, open);
        editor.commit();
    }

    public static boolean isEnableReportAppInfo(Context context) {
        // Returns true for any context without reading preferences.
        return true;
    }
}
