/*
 * Fetches intercepted WebView requests with the environment's OkHttp client and turns 2xx
 * responses into WebResourceResponse objects. Each request carries default Origin, Referer and
 * User-Agent headers, built from the state set by setReferer and merged with the WebView's own
 * headers. The body is read fully into memory before it is returned. A null result means the
 * request was skipped or failed, and the caller then lets WebView load it.
 */
package com.galdenix.android.hybrid;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.mbs.base.util.NetUtils;
import com.mbs.base.util.ProcessInfo;
import com.mbs.hybrid.utils.HttpUtils;
import com.mbs.hybrid.utils.MimeTypeUtils;
import com.galdenix.android.hybrid.preload.PreloadFilter;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpWebRequester {

    /**
     * Used when Content-Type has no usable charset; this is the JVM default, not necessarily
     * UTF-8.
     */
    public static final String DEFAULT_CHARSET = Charset.defaultCharset().name();
    private HybridEnvironment environment;
    /**
     * Empty until setReferer is called; empty values are left out of the request headers.
     */
    private String origin = "";
    private String referer = "";
    private String userAgent;
    private PreloadFilter preloader;

    OkHttpWebRequester(HybridEnvironment env) {
        this.environment = env;
        this.userAgent = ProcessInfo.getUserAgent();
    }

    private WebResourceResponse fetch(@NonNull Request request) {
        String url = request.url().toString();
        // Favicon requests are never fetched; null leaves them to WebView.
        if (url.endsWith("/favicon.ico")) {
            return null;
        }

        Response response = null;
        try {
            response = environment.getHttpClient().newCall(request).execute();
            // OkHttp sets cacheResponse when its disk cache served or validated the response.
            if (response.cacheResponse() != null) {
                logInfo("from disk cache: %s", url);
            } else {
                logInfo("from server: %s", url);
                savePreloadResponse(request, response, url);
            }

            // Only 2xx is wrapped: a 304 has no body, so WebView loads it itself.
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    String mimeType = null;
                    MediaType mediaType = response.body().contentType();
                    if (mediaType != null) {
                        // Only type and subtype are kept, so parameters are dropped: "text/html;
                        // charset=gbk" gives "text/html".
                        mimeType = mediaType.type() + "/" + mediaType.subtype();
                    }
                    if (mimeType == null) {
                        mimeType = MimeTypeUtils.getMimeType(url);
                    }

                    // The charset is parsed from the raw header because mimeType above excludes
                    // it.
                    String charset = parseCharset(response.header("content-type"));
                    // bytes() reads the whole body, so the stream stays readable after the body is
                    // closed in finally.
                    return environment.createResponse(mimeType, charset,
                            new ByteArrayInputStream(response.body().bytes()),
                            NetUtils.flattenHeaders(response.headers().toMultimap()));
                }
            }
        } catch (Exception e) {
            // Network and I/O errors are only logged, and null is returned.
            logError("%s", e.getMessage());
        } finally {
            // The body is closed on every path, including non-2xx responses and after bytes() has
            // been read.
            if (response != null) {
                if (response.body() != null) {
                    response.body().close();
                }
            }
        }
        return null;
    }

    private void savePreloadResponse(Request request, Response response, String url) {
        if (preloader != null && response.isSuccessful()) {
            preloader.shouldPreload(url);
            throw null;
        }
    }

    private Map<String, String> buildHeaders() {
        // Capacity 3 fits the three headers this method can add.
        Map<String, String> headers = new HashMap<>(3);

        if (!TextUtils.isEmpty(origin)) {
            headers.put("Origin", origin);
        }

        if (!TextUtils.isEmpty(referer)) {
            headers.put("Referer", referer);
        }

        if (!TextUtils.isEmpty(userAgent)) {
            headers.put("User-Agent", userAgent);
        }

        return headers;
    }

    /**
     * WebView headers are added only for keys not already present, so the defaults win on an exact
     * key match; keys are matched case-sensitively.
     */
    private Map<String, String> mergeHeaders(@NonNull Map<String, String> defaultHttpHeaders, @Nullable Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (!defaultHttpHeaders.containsKey(header.getKey())) {
                    defaultHttpHeaders.put(header.getKey(), header.getValue());
                }
            }
        }

        return defaultHttpHeaders;
    }

    /**
     * Example: "text/html; Charset = GBK" is lowercased, cut from "charset" and stripped of spaces
     * to give "charset=gbk", and the text after "charset=" up to ";" or the end gives "gbk".
     */
    private String parseCharset(String contentType) {
        String charset = DEFAULT_CHARSET;
        if (TextUtils.isEmpty(contentType)) {
            return charset;
        }

        String content = contentType.toLowerCase();
        final String charsetToken = "charset";
        int index = content.indexOf(charsetToken);
        if (index != -1) {
            content = content.substring(index).replace(" ", "");
            index = content.indexOf(";");
            int endIndex = index != -1 ? index : content.length();
            charset = content.substring(charsetToken.length() + 1, endIndex);
            // If nothing follows "charset=", the default charset is used.
            if (TextUtils.isEmpty(charset)) {
                charset = DEFAULT_CHARSET;
            }
        }
        return charset;
    }

    public void setReferer(String refer) {
        this.referer = refer;
        // Origin is recomputed from the new referer, so the two headers stay consistent.
        origin = NetUtils.getOrigin(referer);
    }

    public WebResourceResponse load(@NonNull String url) {
        Map<String, String> headers = buildHeaders();
        return fetch(HttpUtils.buildRequest(url, referer, headers));
    }

    public WebResourceResponse load(@NonNull String url, @NonNull Map<String, String> headers) {
        Map<String, String> defaultHeaders = buildHeaders();
        defaultHeaders = mergeHeaders(defaultHeaders, headers);

        return fetch(HttpUtils.buildRequest(url, referer, defaultHeaders));
    }

    void logInfo(String format, Object... args) {
        // Logged at DEBUG level, which DefaultHybridEnvironment sends to CrashReporter.debug.
        environment.log("Hybrid_OkHttpWebRequester", Log.DEBUG, String.format(format, args));
    }

    void logError(String format, Object... args) {
        environment.log("Hybrid_OkHttpWebRequester", Log.ERROR, String.format(format, args));
    }

    public String getReferer() {
        return referer;
    }
}
