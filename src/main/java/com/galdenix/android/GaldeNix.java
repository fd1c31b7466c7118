/*
 * Holds the process-wide debug flag and sets up the WebView data directory of a process whose name
 * ends in ":tdWeb". The flag is volatile, so a change made on one thread is seen on the others.
 */
package com.galdenix.android;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.mbs.base.TDLog;
import com.mbs.base.util.ProcessInfo;

public final class GaldeNix {

    private static volatile boolean debugEnabled;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setIsDebugEnabled(boolean isDebugEnabled) {
        debugEnabled = isDebugEnabled;
    }

    /**
     * Gives the ":tdWeb" process its own WebView data directory, which Android 9 requires of a
     * second process that uses WebView. Must run before the process creates a WebView.
     */
    public static void fixTdWebProcessWebViewDirectory(Context context) {
        // Before Android 9 there is no setDataDirectorySuffix, so nothing is done.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        String processName = ProcessInfo.getCurrentProcessName();
        if (processName != null && processName.endsWith(":tdWeb")) {
            try {
                WebView.setDataDirectorySuffix("tdWeb");
            } catch (IllegalStateException e) {
                TDLog.w("WebView data directory already set: %s", e.getMessage());
            }
        }
    }
}
