package com.cytavex.roadcontrol.Tools;

import android.util.Log;

/**
 * App-wide logging: every call goes to android.util.Log. When isLogcatMode is on,
 * LuBasicApplication starts a logcat process that writes the log into logpath.
 */
public class LuLog {
    /** Set at launch from LuDefaultSetting.isOpenedLogcat. */
    public static boolean isLogcatMode = false;
    /** File that the logcat process writes into when isLogcatMode is on. */
    public static String logpath = "";

    /**
     * No level filtering here: every level reaches android.util.Log in every build.
     */
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * The Throwable's stack trace goes into the log with the message.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
