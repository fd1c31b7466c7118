/*
 * Stand-in for the maker's com.mbs.base argument checks.
 */
package com.mbs.base.util;

public final class Checks {

    public static <T> T checkNotNull(T value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
        return value;
    }
}
