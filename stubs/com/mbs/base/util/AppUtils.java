/*
 * Stand-in for the maker's com.mbs.base app helpers.
 */
package com.mbs.base.util;

import com.mbs.base.component.ComponentHolder;

public final class AppUtils {

    public static String getPackageName() {
        return ComponentHolder.getContext().getPackageName();
    }
}
