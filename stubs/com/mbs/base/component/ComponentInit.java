/*
 * Stand-in for the maker's com.mbs.base component tasks: runs them on the main thread.
 */
package com.mbs.base.component;

import android.os.Handler;
import android.os.Looper;

public final class ComponentInit {

    private static Handler mainHandler;

    public static void init() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static void execute(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            init();
            mainHandler.post(task);
        }
    }
}
