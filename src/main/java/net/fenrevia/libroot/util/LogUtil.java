/*
 * Logging that writes only when the app is debuggable. isDebug reads FLAG_DEBUGGABLE from the
 * Context stored by CacheManager.init and caches the answer. Each output method checks it first
 * and turns a null message into the text "null".
 */
package net.fenrevia.libroot.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * 日志，仅可调试的包（debuggable）输出
 */
public class LogUtil {

    private static final String TAG = "Q5";

    private static Boolean debug = null;

    public static boolean isDebug() {
        if (debug == null) {
            Context context = CacheManager.getContext();
            // Before CacheManager.init there is no Context, so logging stays off and the flag is
            // checked again on the next call.
            if (context == null) {
                return false;
            }
            debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        return debug;
    }

    public static void d(String msg) {
        if (isDebug()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        if (isDebug()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void log(String msg) {
        if (isDebug()) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void log(String tag, String msg) {
        if (isDebug()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug()) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void logError(String tag, String msg) {
        if (isDebug()) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
