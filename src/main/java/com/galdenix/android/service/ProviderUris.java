/*
 * Builds the two content URIs that reach TDServiceProvider's update paths, and keeps each one
 * after it is first built. The authority is the app's package name followed by
 * "TDServiceProvider".
 */
package com.galdenix.android.service;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.mbs.base.util.AppUtils;

public class ProviderUris {

    private static Uri initUri;
    private static Uri navUri;

    public static Uri getInitUri(@NonNull Context context) {
        if (initUri == null) {
            initUri = buildUri(context, "/init");
        }
        return initUri;
    }

    public static Uri getNavUri(@NonNull Context context) {
        if (navUri == null) {
            navUri = buildUri(context, "/nav");
        }
        return navUri;
    }

    private static Uri buildUri(@NonNull Context context, String path) {
        return Uri.parse("content://" + String.format("%s.%s", AppUtils.getPackageName(), "TDServiceProvider") + path);
    }
}
