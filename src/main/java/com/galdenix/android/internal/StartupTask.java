/*
 * Two-step start of an SDK part during init: attach first, then start.
 */
package com.galdenix.android.internal;

import android.content.Context;

/**
 * A part of the SDK started by init: attach once the config is loaded, start once the hosts are.
 */
public interface StartupTask {

    void attach(Context context);

    void start();
}
