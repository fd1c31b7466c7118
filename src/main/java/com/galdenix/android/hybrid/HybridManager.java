/*
 * Process-wide hub for the hybrid web layer: one lazily created instance acts as message handler,
 * page client and URL router for every pooled HybridView. Page callbacks are forwarded to the
 * current client, which is a DefaultHybridClient unless setHybridClient installs another. Resource
 * requests go through a ResourceLoader that checks the in-memory response cache before the
 * network, and each URL change updates that loader's referer. The environment and loader exist
 * only if ComponentHolder supplied a context when the instance was built.
 */
package com.galdenix.android.hybrid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceResponse;
import android.widget.Toast;

import com.mbs.base.component.ComponentHolder;
import com.mbs.base.debug.CrashReporter;
import com.mbs.hybrid.HybridMessage;
import com.mbs.hybrid.message.MessageHandler;
import com.mbs.hybrid.route.RouteHandler;
import com.mbs.hybrid.view.HybridClient;
import com.mbs.hybrid.view.HybridView;
import com.galdenix.android.statistic.StatisticReporter;
import com.galdenix.android.utils.ToastUtils;

import java.util.List;
import java.util.Map;

public class HybridManager implements MessageHandler, HybridClient, RouteHandler {

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, with no explicit
     * locking.
     */
    private static class SingletonHolder {
        private final static HybridManager INSTANCE = new HybridManager();
    }

    /**
     * Stays null, like environment, when construction found no context.
     */
    private ResourceLoader loader;
    private final ResponseCache responseCache;
    /**
     * Starts as defaultClient; setHybridClient never sets it to null, because null input restores
     * the default.
     */
    private HybridClient currentClient;
    private final HybridClient defaultClient;
    private HybridEnvironment environment;

    private HybridManager() {
        defaultClient = new DefaultHybridClient();
        this.currentClient = defaultClient;

        init(ComponentHolder.getContext());
        CookieManager.getInstance().setAcceptCookie(true);
        responseCache = new ResponseCache();
    }

    public static HybridManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void init(Context context) {
        // Without a context, no environment or loader is created, but the singleton is still
        // built.
        if (context == null) {
            return;
        }

        environment = new DefaultHybridEnvironment(context);
        loader = new ResourceLoader(environment);
        CookieSyncManager.createInstance(context);
    }

    /**
     * Preloads preloadCount web views into the pool.
     */
    public void init(Context context, int preloadCount) {
        // Tops up the pool to preloadCount; views already queued count toward it.
        WebViewPool.getInstance().preload(context, preloadCount);
    }

    private void openExternalLink(HybridView webView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        try {
            // A browsable VIEW intent with component and selector cleared, so the receiving app is
            // chosen from the URL alone and not from an explicit target.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            webView.getContext().startActivity(intent);
            onPageReady(webView);
        } catch (Exception e) {
            // Failures such as no activity for the URL are logged and reported, not rethrown.
            CrashReporter.debug("HybridManager", "Handle share link error", e);
            StatisticReporter.logException(e);
        }
    }

    public HybridEnvironment getEnvironment() {
        return environment;
    }

    public final WebResourceResponse getCachedResponse(String url) {
        // take removes the entry, so each cached response is served at most once.
        return responseCache.take(url);
    }

    public void setHybridClient(HybridClient hybridClient) {
        if (hybridClient == null) {
            currentClient = defaultClient;
        } else {
            currentClient = hybridClient;
        }
    }

    @Override
    public void handleMessage(HybridView webView, HybridMessage message) {
        String messagePrefix = message.getPrefix();
        // An unknown prefix matches no case, so nothing runs.
        switch (messagePrefix) {
            case "toast":
                if ("show".equals(message.getAction())) {
                    Toast.makeText(webView.getContext(), message.getParam("msg"), Toast.LENGTH_SHORT).show();
                }
                break;

            case "share":
                if ("show".equals(message.getAction())) {
                    openExternalLink(webView, message.getParam("url"));
                }
                break;

            case "pay":
                break;
        }
    }

    @Override
    public void onMessageSent(HybridView webView, HybridMessage message) {

    }

    @Override
    public void onMessageFailed(HybridView webView, HybridMessage message) {

    }

    @Override
    public boolean shouldOverrideUrlLoading(HybridView webView, String url) {
        // When the view forbids overriding, WebView loads every URL itself.
        if (!webView.canOverrideUrl()) {
            return false;
        }

        // If an activity resolves the parsed intent, that activity is started; otherwise the
        // browser_fallback_url extra is opened. Either way the URL is consumed. A parse failure is
        // only logged, and the URL then falls through to the generic external-app branch below.
        if (url.startsWith("intent://")) {
            try {
                Context context = webView.getContext();
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // NEW_TASK is set because a pooled view's context can be the application
                    // context rather than an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        context.startActivity(intent);
                    } else {
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        ToastUtils.openUrl(context, fallbackUrl);
                    }
                    onPageReady(webView);
                    return true;
                }
            } catch (Exception e) {
                CrashReporter.debug("HybridManager", "Can't resolve intent://", e);
            }
        }

        // Web URLs return false, so WebView loads them in place.
        if (url.startsWith("http") || url.startsWith("https")) {
            return false;
        }

        // Any other scheme, such as tel:, is handed to an external app. When no app matches, the
        // URL is still consumed by returning true, so WebView does not try to load it.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            Context context = webView.getContext();
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            if (list == null || list.isEmpty()) {
                return true;
            }

            context.startActivity(intent);
            onPageReady(webView);
        } catch (Exception e) {
            CrashReporter.debug("HybridManager", "Handle share link error", e);
        }
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(HybridView webView, String url, @Nullable Map<String, String> headers) {
        // On KitKat and earlier there is no interception. Otherwise the loader serves the request
        // from memory or the network, and a null result from it also leaves the load to WebView.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return null;
        } else if (headers == null) {
            return loader.load(url);
        } else {
            return loader.load(url, headers);
        }
    }

    @Override
    public void onPageStarted(HybridView webView) {
        // The same guard appears in every forwarded callback: with no client, a warning is logged
        // and the event is dropped.
        if (currentClient == null) {
            CrashReporter.warn("HybridManager", "CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }

        currentClient.onPageStarted(webView);
    }

    @Override
    public void onPageFinished(HybridView webView) {
        if (currentClient == null) {
            CrashReporter.warn("HybridManager", "CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }

        currentClient.onPageFinished(webView);
    }

    @Override
    public void onUrlChanged(HybridView webView, String url) {
        if (currentClient == null) {
            CrashReporter.warn("HybridManager", "CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }

        // The referer is updated before the client is told, so later intercepted requests carry
        // this page; the loader ignores URLs that are not http(s).
        loader.setReferer(url);
        currentClient.onUrlChanged(webView, url);
    }

    @Override
    public void onReceivedError(HybridView webView, int code, String msg, String failingUrl) {
        if (currentClient == null) {
            CrashReporter.warn("HybridManager", "CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }

        currentClient.onReceivedError(webView, code, msg, failingUrl);
    }

    @Override
    public void onProgressChanged(HybridView webView, int progress) {
        if (currentClient == null) {
            CrashReporter.warn("HybridManager", "CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }

        currentClient.onProgressChanged(webView, progress);
    }

    @Override
    public void onCreateWindow(HybridView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if (currentClient == null) {
            CrashReporter.warn("HybridManager", "CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }

        currentClient.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onPageReady(HybridView webView) {
        if (currentClient == null) {
            CrashReporter.warn("HybridManager", "CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }

        currentClient.onPageReady(webView);
    }

    @Override
    public void release() {
        if (currentClient == null) {
            CrashReporter.warn("HybridManager", "CurrentHybridClient is null, please call connectHybridClient()");
            return;
        }

        currentClient.release();
    }

    /**
     * Destroys queued views and closes cached response streams; views already handed out by the
     * pool are left alone.
     */
    public void clearResources() {
        WebViewPool.getInstance().clear();
        responseCache.clear();
    }
}
