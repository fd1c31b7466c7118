/*
 * Content provider used as a command channel rather than a data store. Only update does work,
 * dispatching on the exact URI path. "/nav" opens a URL in TDWebViewActivity; "/init" sets the
 * debug flag and initializes the SDK core and then HybridManager. onCreate sets up shared
 * components and installs error handling on the main thread and the default thread handler. query,
 * getType and insert return null and delete returns 0. Both handlers use the context captured in
 * onCreate.
 */
package com.galdenix.android.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bugsnag.android.y;
import com.mbs.base.TDLog;
import com.mbs.base.component.ComponentHolder;
import com.mbs.base.component.ComponentInit;
import com.mbs.base.data.SdkDataStore;
import com.mbs.base.util.UserUtils;
import com.galdenix.android.GaldeNix;
import com.galdenix.android.activity.TDWebViewActivity;
import com.galdenix.android.hybrid.HybridManager;
import com.galdenix.android.statistic.StatisticReporter;
import com.galdenix.android.utils.SdkInitializer;

public class TDServiceProvider extends ContentProvider {

    /**
     * Set from getContext() in onCreate and used by both update handlers. It is null before
     * onCreate runs.
     */
    private Context context;

    private void handleNav(ContentValues contentValues) {
        // A nav request may arrive before "/init". In that case the core is initialized with the
        // stored pid, and if that fails no activity is started.
        if (!SdkInitializer.isInitialized()) {
            String tdPid = SdkDataStore.getInstance().getTdPid();
            if (!initSdk(context, tdPid, true)) {
                return;
            }
        }

        // A missing or empty key_url only logs a warning.
        String url = contentValues.getAsString("key_url");
        if (!TextUtils.isEmpty(url)) {
            TDWebViewActivity.start(context, url);
        } else {
            TDLog.w("Url is empty.");
        }
    }

    private void handleInit(ContentValues contentValues) {
        try {
            // getAsBoolean yields a Boolean that is null when key_is_debug_enabled is absent or
            // not convertible. Unboxing it into the primitive then throws, and control jumps to
            // the catch below.
            boolean isDebugEnabled = contentValues.getAsBoolean("key_is_debug_enabled");
            GaldeNix.setIsDebugEnabled(isDebugEnabled);

            String tdPid = SdkDataStore.getInstance().getTdPid();
            // HybridManager is initialized only after the core init reports success.
            if (initSdk(context, tdPid, false)) {
                TDLog.d("Current user:" + UserUtils.getCurrentUser());

                HybridManager.getInstance().init(context, 1);
            }
        } catch (Throwable e) {
            // Any throwable from this handler, including the unboxing case above, is reported
            // first and then ends the whole process.
            StatisticReporter.logException(new Exception(e));
            System.exit(0);
        }
    }

    /**
     * Returns exactly SdkInitializer.initCore's result. That is false for a null context or tdPid,
     * and true once an earlier valid call has completed.
     */
    private boolean initSdk(Context context, String tdPid, boolean isNow) {
        return SdkInitializer.initCore(context, tdPid);
    }

    @Override
    public boolean onCreate() {
        context = getContext();

        // These steps run in onCreate so they are in place before update can dispatch either
        // handler.
        ComponentHolder.init(context);
        ComponentInit.init();
        GaldeNix.fixTdWebProcessWebViewDirectory(context);
        // Keep the main looper running: restart it after any message throws, reporting the error
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // loop() is called from inside a message that the main looper is dispatching, so
                // it nests within the outer loop. Because of the while(true), the outer call that
                // ran this Runnable never resumes.
                while (true) {
                    try {
                        Looper.loop();
                    } catch (Throwable e) {
                        StatisticReporter.logException(new Exception(e));
                    }
                }
            }
        });
        // Every thread's default uncaught-exception handler is now y, built around a handler whose
        // body ignores the throwable.
        Thread.setDefaultUncaughtExceptionHandler(new y(
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable throwable) {
                        // do nothing
                    }
                }));

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // A null uri, path or values is ignored. Whatever path runs, update always returns 0 rows.
        if (uri == null || uri.getPath() == null || contentValues == null) {
            return 0;
        }

        // Matching is on the exact path string as produced by ProviderUris. Any other path is
        // accepted and does nothing.
        switch (uri.getPath()) {
            case "/nav":
                handleNav(contentValues);
                break;
            case "/init":
                handleInit(contentValues);
                break;
            default:
                break;
        }
        return 0;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // TRIM_MEMORY_MODERATE and higher levels, such as TRIM_MEMORY_COMPLETE, free HybridManager
        // resources. Lower levels, such as TRIM_MEMORY_BACKGROUND or the running-state levels,
        // keep them.
        if (level >= TRIM_MEMORY_MODERATE) {
            HybridManager.getInstance().clearResources();
        }
    }
}
