/*
 * Stand-in for the maker's com.mbs.base thread helpers: warns when called off the main thread.
 */
package com.mbs.base.thread;

import android.os.Looper;
import android.util.Log;

public final class ThreadUtils {

    public static void checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.w("ThreadUtils", "not on the main thread: " + Thread.currentThread().getName());
        }
    }
}
