/*
 * Runs the singleton GaldeNixController against a MockWebServer that serves an in-memory map of
 * paths to bodies through TestHost. It checks which requests each init path makes and what a
 * successful init leaves behind: statistics settings, push options, pooled web views, crash
 * filtering and image loading. setUp points TestHost at a fresh server and resets the controller
 * before every test. Tests add or remove entries in files before calling init to steer its
 * branches. drain reads the server's request log to compare the exact order of fetched paths, and
 * Result brings asynchronous callbacks back to the test thread with a latch.
 */
package com.galdenix.android.internal;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import com.bugsnag.android.h;
import com.galdenix.android.ActionCallback;
import com.galdenix.android.DataActionCallback;
import com.galdenix.android.TestHost;
import com.galdenix.android.activity.TDWebViewActivity;
import com.galdenix.android.hybrid.WebViewPool;
import com.galdenix.android.internal.data.model.Offer;
import com.galdenix.android.push.NotificationService;
import com.galdenix.android.statistic.StatisticReporter;
import com.galdenix.android.statistic.model.EVBData;
import com.galdenix.android.statistic.model.EVBusinessData;
import com.galdenix.android.statistic.model.EVProductData;
import com.galdenix.android.utils.SdkInitializer;
import com.mbs.alchemy.common.AlchemyApp;
import com.mbs.alchemy.push.AlchemyNotificationOpenResult;
import com.mbs.alchemy.push.AlchemyNotificationService;
import com.mbs.analytics.StatisticManager;
import com.mbs.analytics.StatisticManagerConfig;
import com.mbs.analytics.impl.EventData;
import com.mbs.analytics.model.BusinessModel;
import com.mbs.base.util.JsonUtils;
import com.mbs.hybrid.HybridEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * In INSTRUMENTATION_TEST mode the main looper runs apart from the test thread, so main-thread
 * work must be driven by posting to it and idling it explicitly.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class GaldeNixControllerTest {

    private final MockWebServer server = new MockWebServer();

    /**
     * The dispatcher reads this map on each request, so entries changed after start take effect on
     * the next fetch, as foregroundRefreshesConfigAfterInit relies on.
     */
    private final Map<String, String> files = new HashMap<>();

    /**
     * The same singleton serves every test; resetController in setUp is what keeps runs apart.
     */
    private final GaldeNixController controller = GaldeNixController.instance();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The defaults give a run that succeeds with an empty config and no hosts.
        files.put("/config.json", "{}");
        files.put("/hosts.json", "{\"hosts\":[]}");
        server.setDispatcher(TestHost.serve(files));
        server.start();
        // TestHost is told the new server's address before the controller is reset, so the next
        // init fetches from this server.
        TestHost.setServerUrl(server.url("/").toString());
        TestHost.resetController();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void initRunsToSuccess() throws Exception {
        // The config turns on package info and push with appId push-1, and sets the statistic
        // settings that are checked after init: cacheCount 7 for EVBusinessData and
        // maxSizePerUpload 50.
        files.put("/config.json", "{\"pkgInfoEnabled\":true,\"push\":{\"pushEnabled\":true,\"appId\":\"push-1\"},"
                + "\"statistic\":{\"evBusinessData\":{\"cacheCount\":7},\"maxSizePerUpload\":50}}");
        WebViewPool.getInstance().clear();
        // StatisticManager is shared across tests, so the counts before init are kept and only the
        // increase is checked.
        int pageViews = pegged(EVBData.class);
        int pkgInfos = pegged(BusinessModel.class);

        // TestHost.init returns null on success and the failure otherwise, as the
        // NullPointerException case in initBranches shows.
        assertNull(TestHost.init("key-1"));

        assertTrue(controller.isSdkInitialized());
        // A successful init pegs exactly one page view and, because pkgInfoEnabled is true, one
        // package-info event.
        assertEquals(pageViews + 1, pegged(EVBData.class));
        assertEquals(pkgInfos + 1, pegged(BusinessModel.class));
        StatisticManagerConfig config = StatisticManager.getInstance().getConfig();
        assertEquals(50, (int) config.maxSizePerUpload);
        assertEquals(7, (int) config.dataConfigs.get(EVBusinessData.class.getName()).cacheCount);
        assertEquals("push-1", AlchemyApp.getOptions().appId);
        assertTrue(SdkInitializer.isInitialized());
        Field pool = WebViewPool.class.getDeclaredField("pool");
        pool.setAccessible(true);
        // Init preloads exactly one view into the pool that was emptied above.
        assertEquals(1, ((Collection<?>) pool.get(WebViewPool.getInstance())).size());
        // config, then hosts, then config again: the last one is the refresh made after success.
        assertEquals(Arrays.asList("/config.json", "/hosts.json", "/config.json"), drain());

        // a new run answers from the kept config; only the refresh after success asks again
        TestHost.resetController();
        assertNull(TestHost.init("key-1"));
        assertEquals(Arrays.asList("/hosts.json", "/config.json"), drain());
    }

    @Test
    public void initBranches() throws Exception {
        // A null key with nothing kept from an earlier run comes back as a NullPointerException
        // rather than being thrown.
        assertTrue(TestHost.init(null) instanceof NullPointerException);

        // A direct init with a null callback and then TestHost.init with the same key still
        // produce only 3 requests, the count of a single run.
        controller.init(app, "key-1", null);
        assertNull(TestHost.init("key-1"));
        assertEquals(3, drain().size());

        // A different key after success still reports success.
        assertNull(TestHost.init("key-2"));
        Result<Void> registered = new Result<>();
        controller.registerInitializeCallback(registered);
        // The latch is already at 0 when registerInitializeCallback returns, so a callback
        // registered after init has finished is answered at once.
        assertEquals(0, registered.done.getCount());
    }

    @Test
    public void foregroundRefreshesConfigAfterInit() throws Exception {
        files.remove("/config.json");
        // Without /config.json the run fails. drain then sees a single /config.json, because the
        // run stops at the config and a foreground call before success adds no request.
        assertNotNull(TestHost.init("key-1"));
        controller.handleAppForeground(app);
        assertEquals(Arrays.asList("/config.json"), drain());

        files.put("/config.json", "{}");
        assertNull(TestHost.init("key-1"));
        assertEquals(3, drain().size());
        // Once init has succeeded, each foreground asks for /config.json again.
        controller.handleAppForeground(app);
        assertEquals(Arrays.asList("/config.json"), drain());
    }

    @Test
    public void requestImageStreamHandsOverBytes() throws Exception {
        files.put("/img", "bytes");
        assertNull(TestHost.init("key-1"));

        Result<InputStream> image = new Result<>();
        // On success the callback gets a stream with the served bytes; a path missing from files
        // ends in onFailed.
        controller.requestImageStream(server.url("/img").toString(), image);
        assertEquals("bytes", new Scanner(image.await().value).next());
        Result<InputStream> missing = new Result<>();
        controller.requestImageStream(server.url("/none").toString(), missing);
        assertNotNull(missing.await().error);
    }

    @Test
    public void pushOpenShowsItsWebAddress() throws Exception {
        assertNull(TestHost.init("key-1"));
        // The reset leaves the controller uninitialized, so the push below has to start a run of
        // its own.
        TestHost.resetController();
        final Intent intent = new Intent()
                .putExtra(AlchemyNotificationService.EXTRA_EVENT, AlchemyNotificationService.EVENT_OPEN)
                .putExtra(AlchemyNotificationService.EXTRA_URI, "https://example.test/page");
        final NotificationService[] service = new NotificationService[1];
        // The service is built and started on the main looper, which is not the test thread here;
        // idling the looper runs it.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                service[0] = Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1).get();
            }
        });
        shadowOf(getMainLooper()).idle();
        // waits for the run that the push started with the kept key
        assertNull(TestHost.init(null));
        shadowOf(getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TDWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.test/page", started.getStringExtra("extra_url"));
        // An open result carrying no data is not handled, so onPushOpen answers false.
        assertFalse(service[0].onPushOpen(app, new AlchemyNotificationOpenResult(null)));
    }

    @Test
    public void crashReportsPassTheFilter() throws Exception {
        assertNull(TestHost.init("key-1"));
        Exception own = trace(new Exception(), "com.galdenix.android.A");
        Exception other = trace(new Exception(), "org.host.A");

        StatisticReporter.logException(own);
        StatisticReporter.logException(other);
        // sent is static and never cleared, so the checks use contains rather than counts. A trace
        // inside com.galdenix.android is dropped by the filter, and a foreign one passes.
        assertFalse(h.sent().contains(own));
        assertTrue(h.sent().contains(other));

        Thread thread = Thread.currentThread();
        String name = thread.getName();
        // With the thread named FinalizerWatchdogDaemon, a TimeoutException whose trace is in
        // com.mbs passes the filter; the old name is put back right after the call.
        thread.setName("FinalizerWatchdogDaemon");
        Exception timeout = trace(new TimeoutException(), "com.mbs.A");
        StatisticReporter.logException(timeout);
        thread.setName(name);
        assertTrue(h.sent().contains(timeout));
    }

    @Test
    public void reportsReachTheTypeOfTheirLevel() {
        // Attaching StatisticStartup sets up statistics without a full init, so no server is
        // needed here.
        new StatisticStartup("key-1").attach(app);
        Offer offer = JsonUtils.fromJson("{\"offerId\":\"o1\"}", Offer.class);

        StatisticReporter.reportPageView();
        assertEquals("pv", last(EVBData.class).name);
        StatisticReporter.reportHost("0", null);
        assertEquals("getHost", last(EVProductData.class).name);
        StatisticReporter.reportConfig("0", null);
        assertEquals("getConfig", last(EVProductData.class).name);
        StatisticReporter.reportHybridEvent(new HybridEvent("ready", 3));
        assertEquals("ready", last(EVProductData.class).name);
        StatisticReporter.reportAdLoaded("p1", null);
        assertEquals("adLoaded", last(EVBusinessData.class).name);
        assertTrue(last(EVBusinessData.class).isBusiness());
        StatisticReporter.reportAdShowed("p1", offer, null);
        assertEquals("o1", last(EVBusinessData.class).get("offerId"));
        StatisticReporter.reportAdClicked("p1", offer);
        assertEquals("adClicked", last(EVBusinessData.class).name);
        // markStart and reportWebView with the same url yield a duration on the business event. A
        // failed load (false) is pegged at product level under its last argument, as in the open
        // case.
        StatisticReporter.markStart("http://a.test/");
        StatisticReporter.reportWebView(true, "http://a.test/", "0", null, "load");
        assertNotNull(last(EVBusinessData.class).get("duration"));
        StatisticReporter.reportWebView(false, "http://b.test/", "0", null, "open");
        assertEquals("open", last(EVProductData.class).name);
        // The package-info event carries the app's own package name.
        StatisticReporter.pegPkgInfo();
        assertEquals(app.getPackageName(), last(BusinessModel.class).get("package"));
    }

    /**
     * Last event pegged under the class name of type; an empty list makes get(-1) throw
     * IndexOutOfBoundsException.
     */
    private static EventData last(Class<?> type) {
        List<EventData> events = StatisticManager.getInstance().getPegged(type.getName());
        return events.get(events.size() - 1);
    }

    private static Exception trace(Exception ex, String className) {
        ex.setStackTrace(new StackTraceElement[]{new StackTraceElement(className, "a", null, 1)});
        return ex;
    }

    /**
     * Number of events pegged so far under the class name of type.
     */
    private static int pegged(Class<?> type) {
        return StatisticManager.getInstance().getPegged(type.getName()).size();
    }

    /**
     * The paths asked for since the last call, once the server has been quiet for half a second.
     */
    private List<String> drain() throws InterruptedException {
        List<String> paths = new ArrayList<>();
        RecordedRequest request;
        // takeRequest returns null after 500 ms with no request, which ends the loop. A request
        // that arrives later is left for the next drain.
        while ((request = server.takeRequest(500, TimeUnit.MILLISECONDS)) != null) {
            paths.add(request.getRequestUrl().encodedPath());
        }
        return paths;
    }

    /**
     * Serves as both callback types, so one helper covers init and data requests. The latch opens
     * on the first success or failure.
     */
    static class Result<T> implements ActionCallback, DataActionCallback<T> {

        final CountDownLatch done = new CountDownLatch(1);

        T value;

        Exception error;

        @Override
        public void onSucceed() {
            done.countDown();
        }

        @Override
        public void onSucceed(T value) {
            this.value = value;
            done.countDown();
        }

        @Override
        public void onFailed(Exception ex) {
            error = ex;
            done.countDown();
        }

        /**
         * Fails the test if no callback arrives within 10 seconds. Reading value and error after
         * await is safe across threads, because countDown happens-before the return of await.
         */
        Result<T> await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }
}
