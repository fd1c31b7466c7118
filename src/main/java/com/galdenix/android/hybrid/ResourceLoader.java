/*
 * Loads intercepted WebView resources in two tiers: it first takes a response from HybridManager's
 * in-memory cache and, on a miss, fetches through its own OkHttpWebRequester. It also filters
 * referer updates so that only new http(s) URLs change the request headers.
 */
package com.galdenix.android.hybrid;

import android.support.annotation.NonNull;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;

import java.util.Map;

public class ResourceLoader {

    private OkHttpWebRequester requester;

    public ResourceLoader(HybridEnvironment env) {
        this.requester = new OkHttpWebRequester(env);
    }

    private WebResourceResponse getFromMemory(String url) {
        // Goes through the singleton, so the memory cache is shared with HybridManager, and a hit
        // removes the entry.
        WebResourceResponse response = HybridManager.getInstance().getCachedResponse(url);
        if (response != null) {
            requester.logInfo("from memory cache: %s", url);
        }

        return response;
    }

    public void setReferer(String refer) {
        // Non-web pages such as about:blank or file: URLs leave the current referer in place.
        if (!URLUtil.isHttpUrl(refer) && !URLUtil.isHttpsUrl(refer)) {
            return;
        }

        // An unchanged referer returns early, so the origin is not recomputed.
        if (requester.getReferer().equals(refer)) {
            return;
        }

        requester.setReferer(refer);
    }

    public final WebResourceResponse load(String url) {
        WebResourceResponse response = getFromMemory(url);
        if (response == null) {
            response = requester.load(url);
        }
        return response;
    }

    public final WebResourceResponse load(String url, @NonNull Map<String, String> headers) {
        WebResourceResponse response = getFromMemory(url);
        if (response == null) {
            response = requester.load(url, headers);
        }
        return response;
    }
}
