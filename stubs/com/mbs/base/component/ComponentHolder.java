/*
 * Stand-in for the maker's com.mbs.base component holder: keeps the application context.
 */
package com.mbs.base.component;

import android.content.Context;

public final class ComponentHolder {

    private static Context context;

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        ComponentHolder.context = app != null ? app : context;
    }

    public static Context getContext() {
        return context;
    }
}
