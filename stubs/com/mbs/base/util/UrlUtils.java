/*
 * Stand-in for the maker's com.mbs.base URL helpers.
 */
package com.mbs.base.util;

public final class UrlUtils {

    /**
     * The url without its fragment and surrounding spaces; null gives "".
     */
    public static String normalize(String url) {
        if (url == null) {
            return "";
        }
        String normalized = url.trim();
        int hash = normalized.indexOf('#');
        return hash == -1 ? normalized : normalized.substring(0, hash);
    }
}
