/*
 * Stand-in for the maker's com.mbs.base user helpers.
 */
package com.mbs.base.util;

import android.os.Process;

public final class UserUtils {

    public static String getCurrentUser() {
        return String.valueOf(Process.myUserHandle());
    }
}
