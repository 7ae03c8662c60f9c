/*
 * Thin wrapper over android.util.Log that drops each call whose level flag is off. The five public
 * static flags start enabled and are shared across the whole process. setLogLevel resets them as a
 * group, and the overloads without a tag log under DEFAULT_TAG.
 */
package app.util;

import android.util.Log;

/**
 * ログ出力クラス
 *
 */
public abstract class Logger {

    private static final String DEFAULT_TAG = "SPNenga";

    /**
     * These flags are public and mutable, so callers can toggle single levels directly;
     * setLogLevel overwrites all five.
     */
    public static boolean verboseEnabled = true;
    public static boolean debugEnabled = true;
    public static boolean infoEnabled = true;
    public static boolean warnEnabled = true;
    public static boolean errorEnabled = true;

    public static void setLogLevel(int level) {
        // All flags are cleared first. The switch has no breaks, so every flag from the matching
        // case downward is set again. Example: Log.INFO enables info, warn and error only. A value
        // matching no case leaves every level disabled.
        verboseEnabled = false;
        debugEnabled = false;
        infoEnabled = false;
        warnEnabled = false;
        errorEnabled = false;

        // 指定したレベル以上をすべて有効にする
        switch (level) {
            case Log.VERBOSE:
                verboseEnabled = true;
            case Log.DEBUG:
                debugEnabled = true;
            case Log.INFO:
                infoEnabled = true;
            case Log.WARN:
                warnEnabled = true;
            case Log.ERROR:
                errorEnabled = true;
        }
    }

    public static void error(String msg, Throwable tr) {
        if (errorEnabled) {
            Log.e(DEFAULT_TAG, msg, tr);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (errorEnabled) {
            Log.e(tag, msg, tr);
        }
    }

    public static void warn(String msg) {
        if (warnEnabled) {
            Log.w(DEFAULT_TAG, msg);
        }
    }

    public static void warn(String msg, Throwable tr) {
        if (warnEnabled) {
            Log.w(DEFAULT_TAG, msg, tr);
        }
    }

    public static void warn(String tag, String msg) {
        if (warnEnabled) {
            Log.w(tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (warnEnabled) {
            Log.w(tag, msg, tr);
        }
    }

    public static void info(String tag, String msg) {
        if (infoEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (verboseEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String msg) {
        if (debugEnabled) {
            Log.d(DEFAULT_TAG, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            Log.d(tag, msg, tr);
        }
    }

}
