/*
 * Stand-in for the maker's com.mbs.base device information.
 */
package com.mbs.base.util;

import android.provider.Settings;

import com.mbs.base.component.ComponentHolder;

public final class DeviceInfo {

    public static String getDeviceId() {
        return Settings.Secure.getString(ComponentHolder.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
