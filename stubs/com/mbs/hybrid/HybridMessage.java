/*
 * Stand-in for the maker's hybrid library: a page message of the form
 * scheme://prefix/action?key=value, parsed with android.net.Uri.
 */
package com.mbs.hybrid;

import android.net.Uri;

public abstract class HybridMessage {

    private final Uri uri;

    public HybridMessage(String message) {
        uri = Uri.parse(message);
    }

    protected abstract String getScheme();

    /**
     * True when the message has this message type's scheme and a prefix.
     */
    public boolean isValid() {
        return getScheme().equals(uri.getScheme()) && getPrefix() != null;
    }

    public String getPrefix() {
        return uri.getHost();
    }

    public String getAction() {
        String path = uri.getPath();
        return path == null || path.length() < 2 ? "" : path.substring(1);
    }

    public String getParam(String key) {
        return uri.isHierarchical() ? uri.getQueryParameter(key) : null;
    }
}
