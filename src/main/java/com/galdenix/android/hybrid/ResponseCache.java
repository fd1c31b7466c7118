/*
 * Stores WebResourceResponse objects in memory, keyed by URL. take removes and returns an entry,
 * so each one is read once, and clear closes every stored stream before emptying the map.
 */
package com.galdenix.android.hybrid;

import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class ResponseCache {
    private final Map<String, WebResourceResponse> responses;

    ResponseCache() {
        responses = new HashMap<>();
    }

    final WebResourceResponse take(String url) {
        // A null URL returns null without touching the map.
        if (url == null) {
            return null;
        }
        // remove makes each response single-use; its stream is consumed by the one reader.
        return responses.remove(url);
    }

    public void clear() {
        for (WebResourceResponse resourceResponse : responses.values()) {
            try {
                // Each body stream is closed before the entries are dropped; a failing close is
                // printed and the loop continues.
                resourceResponse.getData().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        responses.clear();
    }
}
