package com.galdenix.android.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galdenix.android.service.TDServiceProvider;
import com.mbs.base.component.ComponentHolder;
import com.mbs.base.component.ComponentInit;
import com.mbs.base.util.ProcessInfo;
import com.mbs.hybrid.view.HybridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HybridBridgeTest {

    private Application app;

    private Activity activity;

    private HybridView view;

    private WebView webView;

    /**
     * The client that the view installed on webView; every test calls its callbacks by hand.
     */
    private WebViewClient client;

    /**
     * The pool is a singleton that outlives each test, so it is cleared before obtain hands out
     * the view under test. The component setup runs first, so the pool and the hybrid layer find
     * their components registered.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ComponentHolder.init(app);
        ComponentInit.init();
        WebViewPool.getInstance().clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = WebViewPool.getInstance().obtain(activity);
        // The WebView is expected as the view's first child; its shadow yields the WebViewClient
        // the view set on it.
        webView = (WebView) view.getChildAt(0);
        client = shadowOf(webView).getWebViewClient();
    }

    /**
     * Pops the next activity started through the application, or null when none was started since
     * the last pop, so each assertion consumes exactly one start.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void messagesShowToastAndShare() {
        assertTrue(client.shouldOverrideUrlLoading(webView, "galdenix://toast/show?msg=Hello"));
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        client.shouldOverrideUrlLoading(webView, "galdenix://share/show?url=https%3A%2F%2Fa.example%2F");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://a.example/", intent.getDataString());
        // An action other than show, or a host other than toast or share, is expected to be
        // swallowed: the toast count stays at 1 and no activity is started.
        client.shouldOverrideUrlLoading(webView, "galdenix://toast/hide?msg=Bye");
        client.shouldOverrideUrlLoading(webView, "galdenix://other/show?msg=Bye&url=x:y");
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(started());
    }

    @Test
    public void routesUrlsBySchemeAndResolver() {
        // Registers a fake activity that takes VIEW intents for the zxing scheme, so the package
        // manager shadow can resolve zxing links while the nope scheme has no handler.
        ComponentName scanner = new ComponentName("com.scan", "com.scan.Scan");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("zxing");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(scanner, filter);

        // Plain https pages are left to the WebView (false) and start nothing.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://a.example/"));
        assertNull(started());
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://scan/#Intent;scheme=zxing;end"));
        assertEquals("zxing://scan/", started().getDataString());
        // When the rebuilt scheme has no handler, the decoded S.browser_fallback_url is started
        // instead.
        assertTrue(client.shouldOverrideUrlLoading(webView,
                "intent://scan/#Intent;scheme=nope;S.browser_fallback_url=https%3A%2F%2Ffb.example%2F;end"));
        assertEquals("https://fb.example/", started().getDataString());
        // A bare non-web scheme with a handler is started as is.
        assertTrue(client.shouldOverrideUrlLoading(webView, "zxing://scan/"));
        assertEquals("zxing://scan/", started().getDataString());
        // An unknown scheme with no handler and no fallback is still consumed (true), but nothing
        // is started.
        assertTrue(client.shouldOverrideUrlLoading(webView, "nope://x"));
        assertNull(started());
    }

    /**
     * Builds a minimal GET WebResourceRequest for url and passes it to shouldInterceptRequest.
     * header must be empty or a name followed by its value; any entries after the first two are
     * ignored.
     */
    private WebResourceResponse request(final String url, final String... header) {
        return client.shouldInterceptRequest(webView, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return header.length == 0 ? Collections.<String, String>emptyMap() : Collections.singletonMap(header[0], header[1]);
            }
        });
    }

    @Test
    public void loadsRequestsWithHeadersAndDiskCache() throws Exception {
        MockWebServer server = new MockWebServer();
        // MockWebServer hands responses out in queue order, not by path. The CSS goes to the first
        // request, the 500 to /fail and the 304 to /unchanged, which only lines up because the
        // favicon request never reaches the server.
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/css; charset=ISO-8859-1")
                .setHeader("Cache-Control", "max-age=60").setBody("a{}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(304));
        server.start();
        // nanoTime makes the path unique per run, so no entry already in the disk cache can answer
        // the first request.
        String url = server.url("/s" + System.nanoTime() + ".css").toString();
        // onPageStarted records the page that later requests belong to; Referer is that page url,
        // and Origin is its scheme and host without the path.
        client.onPageStarted(webView, "http://page.example/p.html", null);

        WebResourceResponse response = request(url);
        assertEquals("text/css", response.getMimeType());
        // The Content-Type text/css; charset=ISO-8859-1 is split into a MIME type and an encoding,
        // and the charset comes back lower-cased.
        assertEquals("iso-8859-1", response.getEncoding());
        RecordedRequest sent = server.takeRequest();
        assertEquals("http://page.example/p.html", sent.getHeader("Referer"));
        assertEquals("http://page.example", sent.getHeader("Origin"));
        assertEquals(ProcessInfo.getUserAgent(), sent.getHeader("User-Agent"));
        // Asking again for the same url is answered from the cache that max-age=60 allows, so the
        // body arrives while the server still counts one request.
        assertEquals("a{}", new java.util.Scanner(request(url).getData()).next());
        assertEquals(1, server.getRequestCount());
        // The HTTP client of the HybridManager environment is expected to cache into a directory
        // named HybridCache.
        assertEquals("HybridCache", HybridManager.getInstance().getEnvironment().getHttpClient().cache().directory().getName());

        // A favicon.ico request, a 500 and a 304 all give null, which lets the WebView load them
        // itself. The count of 3 shows that only /fail and /unchanged were sent.
        assertNull(request(server.url("/favicon.ico").toString()));
        assertNull(request(server.url("/fail").toString()));
        assertNull(request(server.url("/unchanged").toString(), "If-None-Match", "\"v1\""));
        assertEquals(3, server.getRequestCount());
        server.shutdown();
    }

    @Test
    public void hybridClientReceivesPageCallbacks() {
        final List<String> urls = new ArrayList<>();
        HybridManager.getInstance().setHybridClient(new DefaultHybridClient() {
            @Override
            public void onUrlChanged(HybridView webView, String url) {
                urls.add(url);
            }
        });
        client.onPageStarted(webView, "http://a.example/", null);
        // After the client is set to null, page starts reach no listener and must not throw; the
        // list keeps only the first url.
        HybridManager.getInstance().setHybridClient(null);
        client.onPageStarted(webView, "http://b.example/", null);
        assertEquals(Collections.singletonList("http://a.example/"), urls);
    }

    @Test
    public void poolPreloadsObtainsReleasesAndClears() throws Exception {
        // The pool field is private, so its queue is read by reflection; this depends on that
        // field name and on the field being a Queue.
        Field field = WebViewPool.class.getDeclaredField("pool");
        field.setAccessible(true);
        Queue<HybridView> pooled = (Queue<HybridView>) field.get(WebViewPool.getInstance());
        assertSame(activity, ((MutableContextWrapper) view.getContext()).getBaseContext());
        // preload fills the pool up to the count rather than adding that many: 2 and then 3 leaves
        // 3 views, not 5.
        WebViewPool.getInstance().preload(app, 2);
        WebViewPool.getInstance().preload(app, 3);
        assertEquals(3, pooled.size());

        // obtain takes a view from the queue (3 to 2) and puts the activity under its
        // MutableContextWrapper.
        HybridView other = WebViewPool.getInstance().obtain(activity);
        assertEquals(2, pooled.size());
        assertSame(activity, ((MutableContextWrapper) other.getContext()).getBaseContext());
        // After release, other reports itself neither available nor overriding urls. The pool is
        // back to 3, and its last entry has the application, not the activity, as its base
        // context.
        WebViewPool.getInstance().release(other);
        assertFalse(other.isAvailable() || other.canOverrideUrl());
        assertEquals(3, pooled.size());
        HybridView fresh = (HybridView) pooled.toArray()[2];
        assertSame(app, ((MutableContextWrapper) fresh.getContext()).getBaseContext());

        // TRIM_MEMORY_BACKGROUND leaves the 3 pooled views alone, while TRIM_MEMORY_MODERATE
        // empties the pool.
        new TDServiceProvider().onTrimMemory(TDServiceProvider.TRIM_MEMORY_BACKGROUND);
        assertEquals(3, pooled.size());
        new TDServiceProvider().onTrimMemory(TDServiceProvider.TRIM_MEMORY_MODERATE);
        assertEquals(0, pooled.size());
    }
}
