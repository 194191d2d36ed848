/* Stand-in for the Gprinter label printer SDK (com.gprinter), which no registry serves: only what Q5 calls. */
package com.gprinter.utils;

import android.util.Log;

public class LogUtils {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
