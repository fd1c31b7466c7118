/*
 * Sends log lines to the crash reporter by level, runs delayed tasks on the main looper, and
 * reports named event codes to the statistics reporter. The superclass constructor runs first and
 * may already call log, which reads only the static TAG, so logging works before mainHandler is
 * set.
 */
package com.galdenix.android.hybrid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mbs.base.debug.CrashReporter;
import com.mbs.base.thread.ThreadUtils;
import com.mbs.hybrid.HybridEvent;
import com.galdenix.android.statistic.StatisticReporter;

public class DefaultHybridEnvironment extends HybridEnvironment {

    public static final String TAG = "a";
    /**
     * Bound to the main looper, so tasks posted through postDelayed run on the UI thread whatever
     * thread posts them.
     */
    private final Handler mainHandler;

    public DefaultHybridEnvironment(Context context) {
        super(context);
        ThreadUtils.checkThread();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void log(String tag, int level, String msg) {
        // Example: msg "load fail" is logged as "Hybrid[load fail]".
        String extMsg = String.format("Hybrid[%s]", msg);
        // Any other level, VERBOSE and DEBUG included, goes to debug. The tag argument is ignored
        // and TAG is used instead.
        switch (level) {
            case Log.INFO:
                CrashReporter.info(TAG, extMsg);
                break;

            case Log.WARN:
                CrashReporter.warn(TAG, extMsg);
                break;

            case Log.ERROR:
                CrashReporter.error(TAG, extMsg);
                break;

            default:
                CrashReporter.debug(TAG, extMsg);
                break;
        }
    }

    @Override
    public void postDelayed(Runnable runnable, long delayMs) {
        mainHandler.postDelayed(runnable, delayMs);
    }

    @Override
    public void reportEvent(String name, int code) {
        // getHybridCacheDir calls this with code -1003 when no cache directory can be made.
        StatisticReporter.reportHybridEvent(new HybridEvent(name, code));
    }
}
