/*
 * Stand-in for the maker's com.mbs.base debug assertions: a failed check is logged.
 */
package com.mbs.base.debug;

import android.util.Log;

public final class DebugAssert {

    public static void check(boolean condition, String message) {
        if (!condition) {
            Log.e("DebugAssert", message);
        }
    }
}
