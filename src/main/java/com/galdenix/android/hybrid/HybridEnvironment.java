/*
 * Base environment for the hybrid runtime: it holds an app-wide context and one OkHttp client,
 * leaves logging, delayed posting and event reporting to subclasses, and builds WebView responses
 * and the HybridCache directory. Subclass overrides of log and reportEvent can be called from this
 * constructor, before the subclass's own fields are set.
 */
package com.galdenix.android.hybrid;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.mbs.base.util.Checks;
import com.mbs.hybrid.utils.HttpUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;

public abstract class HybridEnvironment {

    /**
     * The application context when one exists, otherwise the context passed in, so the environment
     * does not keep a short-lived context.
     */
    protected final Context context;
    private OkHttpClient httpClient;

    public HybridEnvironment(Context context) {
        Checks.checkNotNull(context, "context");
        final Context appCtx = context.getApplicationContext();
        if (appCtx == null) {
            this.context = context;
        } else {
            this.context = appCtx;
        }

        // Runs during construction, so getHybridCacheDir, and any log or reportEvent call it
        // makes, happens before subclass fields are initialized.
        httpClient = HttpUtils.createClient(context, getHybridCacheDir());
    }

    public abstract void log(String tag, int level, String msg);

    public abstract void postDelayed(Runnable runnable, long delayMs);

    public abstract void reportEvent(String name, int code);

    public WebResourceResponse createResponse(String mimeType, String charsetSet, InputStream inputStream, Map<String, String> headers) {
        WebResourceResponse webResourceResponse = new WebResourceResponse(mimeType, charsetSet, inputStream);
        // Response headers can only be set from API 21; on older devices the headers map is
        // dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webResourceResponse.setResponseHeaders(headers);
        }
        return webResourceResponse;
    }

    public File getHybridCacheDir() {
        File hybridCacheDir = null;
        try {
            // The external cache is tried first; any exception here is swallowed and the internal
            // cache is tried instead.
            String hybridCacheDirPath = context.getExternalCacheDir() + "/HybridCache/";
            hybridCacheDir = new File(hybridCacheDirPath);
            if (hybridCacheDir.exists()) {
                return hybridCacheDir;
            }

            // mkdir creates only the final HybridCache element, not missing parents.
            if (hybridCacheDir.mkdir()) {
                return hybridCacheDir;
            }

            log("Hybrid_SonicRuntime", Log.ERROR, "getHybridCacheDir error:make dir(" + hybridCacheDir.getAbsolutePath() + ") fail!");
        } catch (Exception e) {
            //Do nothing
        }

        // Internal cache fallback. If this directory cannot be made either, the failure is logged
        // and reported as -1003, but the File is still returned, so a caller may get a path that
        // does not exist.
        String hybridCacheDirPath = context.getCacheDir() + "/HybridCache/";
        hybridCacheDir = new File(hybridCacheDirPath);
        if (!hybridCacheDir.exists() && !hybridCacheDir.mkdir()) {
            log("Hybrid_SonicRuntime", Log.ERROR, "getHybridCacheDir error:make dir(" + hybridCacheDir.getAbsolutePath() + ") fail!");
            reportEvent(hybridCacheDirPath, -1003);
        }

        return hybridCacheDir;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }
}
