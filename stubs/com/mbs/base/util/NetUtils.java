/*
 * Stand-in for the maker's com.mbs.base network helpers.
 */
package com.mbs.base.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NetUtils {

    /**
     * scheme://host[:port] of the url, or "" when it has none.
     */
    public static String getOrigin(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return "";
        }
        String origin = uri.getScheme() + "://" + uri.getHost();
        return uri.getPort() == -1 ? origin : origin + ":" + uri.getPort();
    }

    public static Map<String, String> flattenHeaders(Map<String, List<String>> headers) {
        Map<String, String> flat = new HashMap<>();
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            flat.put(header.getKey(), TextUtils.join(", ", header.getValue()));
        }
        return flat;
    }
}
