/*
 * Holds the process-wide SDK core init flag and the app id used for it. initCore runs DataManager,
 * ConfigController, statistics and BugsnagStartup setup once, under the class lock. saveAppId and
 * restoreAppId carry the app id through a Bundle so that a recreated component can rerun initCore
 * while the flag is false.
 */
package com.galdenix.android.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.mbs.base.TDLog;
import com.galdenix.android.internal.BugsnagStartup;
import com.galdenix.android.internal.StatisticStartup;
import com.galdenix.android.internal.data.ConfigController;
import com.galdenix.android.internal.data.DataManager;

public class SdkInitializer {

    private static boolean initialized = false;

    private static String appId;

    @WorkerThread
    public static synchronized boolean initCore(Context context, String appId) {
        // A null context or appId sets initialized to false even after an earlier success, so
        // isInitialized reports false from then on.
        if (context == null || appId == null) {
            TDLog.w("SDK initCore error, configResponse==null");
            initialized = false;
        } else {
            // appId is replaced on every valid call, even when setup already ran and is not
            // repeated.
            SdkInitializer.appId = appId;
            if (!initialized) {
                //--启动App，初始化app
                DataManager.init(context, appId);
                //--启动App，初始化配置
                ConfigController.init(context);

                // StatisticStartup is attached before BugsnagStartup, and configureStatistics runs
                // only after both are attached.
                StatisticStartup statisticStartup = new StatisticStartup(appId);
                statisticStartup.attach(context);
                new BugsnagStartup(appId).attach(context);
                statisticStartup.configureStatistics();

                initialized = true;
            }
        }
        return initialized;
    }

    public static void saveAppId(Bundle outState) {
        if (outState == null) {
            return;
        }
        outState.putString("key_app_id", appId);
    }

    public static void restoreAppId(@NonNull Context context, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        // A saved app id is used only if core init has not happened in this process.
        if (!isInitialized()) { //还未初始化
            appId = savedInstanceState.getString("key_app_id");
            initCore(context, appId);
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
