/*
 * Stand-in for the maker's com.mbs.base logging library: writes to android.util.Log.
 */
package com.mbs.base;

import android.util.Log;

public final class TDLog {

    private static final String TAG = "TDLog";

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    private static String format(String format, Object... args) {
        return args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args);
    }
}
