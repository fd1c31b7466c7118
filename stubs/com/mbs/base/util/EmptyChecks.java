/*
 * Stand-in for the maker's com.mbs.base emptiness checks.
 */
package com.mbs.base.util;

import java.util.Collection;

public final class EmptyChecks {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }
}
