/*
 * Keeps the application context of whatever context it is given, so an Activity passed in is not
 * held.
 */
package com.galdenix.android;

import android.content.Context;

/**
 * The host application's context, kept for the SDK.
 */
public final class SdkContext {

    private static Context context;

    public static void init(Context context) {
        SdkContext.context = context.getApplicationContext();
    }
}
