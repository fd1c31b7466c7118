/*
 * Stand-in for the maker's com.mbs.base process information.
 */
package com.mbs.base.util;

import android.app.Application;
import android.webkit.WebSettings;

import com.mbs.base.component.ComponentHolder;

public final class ProcessInfo {

    public static String getUserAgent() {
        try {
            return WebSettings.getDefaultUserAgent(ComponentHolder.getContext());
        } catch (RuntimeException e) {
            return System.getProperty("http.agent");
        }
    }

    public static String getCurrentProcessName() {
        return Application.getProcessName();
    }
}
