package com.fenvira.util;

import android.util.Log;

/**
 * Log wrapper with a level filter: messages below the set level are dropped.
 */
public class NLog {
    public static final int ALL = Log.VERBOSE;

    private static int level = Log.WARN;

    public static void setLevel(int lvl) {
        level = lvl;
    }

    public static void d(String tag, String msg) {
        if (level <= Log.DEBUG)
            Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (level <= Log.WARN)
            Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (level <= Log.ERROR)
            Log.e(tag, msg);
    }
}
