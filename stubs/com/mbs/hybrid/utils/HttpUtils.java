/*
 * Stand-in for the maker's hybrid library: OkHttp client and request helpers.
 */
package com.mbs.hybrid.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class HttpUtils {

    private static final long CACHE_SIZE = 20L * 1024 * 1024;

    public static OkHttpClient createClient(Context context, File cacheDir) {
        return new OkHttpClient.Builder()
                .cache(new Cache(cacheDir, CACHE_SIZE))
                .build();
    }

    public static Request buildRequest(String url, String referer, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (!TextUtils.isEmpty(referer) && !headers.containsKey("Referer")) {
            builder.header("Referer", referer);
        }
        return builder.build();
    }
}
