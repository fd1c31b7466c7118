/*
 * Stand-in for the maker's com.mbs.base crash-report logger: writes to android.util.Log.
 */
package com.mbs.base.debug;

import android.util.Log;

public final class CrashReporter {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void report(Throwable tr) {
        Log.e("CrashReporter", "report", tr);
    }
}
