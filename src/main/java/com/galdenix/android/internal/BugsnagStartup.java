/*
 * Startup task whose attach hands the h class a filter callback and the collected-bugs app id,
 * then passes it the device id and app key; start does nothing. The callback returns true for a
 * TimeoutException on the finalizer watchdog thread. It returns false when the rendered stack
 * trace contains any listed package prefix. It returns true otherwise, including when building or
 * scanning the trace throws.
 */
package com.galdenix.android.internal;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bugsnag.android.h;
import com.bugsnag.android.t0;
import com.mbs.base.TDLog;
import com.mbs.base.util.DeviceInfo;
import com.galdenix.android.internal.data.ConfigController;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeoutException;

public final class BugsnagStartup implements StartupTask {

    /**
     * Prefixes are matched by plain substring search anywhere in the full trace text, so a single
     * frame from one of these packages is enough for a false result.
     */
    static String[] IGNORED_PACKAGES = {
            "com.galdenix.android",
            "com.mbs",
            "com.bugsnag.android"
    };

    private final String appKey;

    public BugsnagStartup(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public void attach(Context context) {
        h.a(context, ConfigController.getInstance().getBugsCollectedAppId(), true).a(new t0() {
            @Override
            public boolean a(@NonNull Thread thread, @NonNull Throwable ex) {
                // Checked before any stack trace text is built, so this case never reaches the
                // package scan.
                if (thread.getName().equals("FinalizerWatchdogDaemon")
                        && ex instanceof TimeoutException) {
                    return true;
                }
                try {
                    String stacktrace = getStackTraceText(ex);
                    for (String pkg : IGNORED_PACKAGES) {
                        if (stacktrace.contains(pkg)) {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    // A failure here is only logged, and control falls through to the final return
                    // true.
                    TDLog.w(e.getMessage());
                }
                return true;
            }
        });
        h.a(DeviceInfo.getDeviceId());
        h.b(appKey);
    }

    @Override
    public void start() {

    }

    /**
     * Renders printStackTrace output, which includes any cause chain, into a String through a
     * StringWriter. The finally block closes the PrintWriter even when printing throws.
     */
    public static String getStackTraceText(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            throwable.printStackTrace(pw);
            return sw.toString();
        } finally {
            pw.close();
        }
    }
}
