/*
 * End-to-end tests of the creative delegate against a MockWebServer. setUp serves config, hosts
 * and placement JSON, writes the server address into the manifest and resets the controller, so
 * each test starts uninitialized and runs init and load as a host app would. Every listener call
 * is appended to events, so whole call orders can be asserted at once. The instrumentation looper
 * mode runs the test off the main thread, letting latches wait for background callbacks while the
 * main looper keeps running.
 */
package com.galdenix.android.creative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.galdenix.android.ActionCallback;
import com.galdenix.android.GaldeNixException;
import com.galdenix.android.TestHost;
import com.galdenix.android.activity.TDWebViewActivity;
import com.galdenix.android.internal.GaldeNixController;
import com.galdenix.android.statistic.model.EVBusinessData;
import com.mbs.analytics.StatisticManager;
import com.mbs.analytics.impl.EventData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class InnerCreativeViewDelegateTest {

    private final MockWebServer server = new MockWebServer();

    /**
     * Read by the dispatcher on every request, so a test can add paths after the server starts.
     */
    private final Map<String, String> files = new HashMap<>();

    /**
     * Listener calls in order, as names or error codes, so a whole sequence is checked with one
     * equals.
     */
    private final List<Object> events = new ArrayList<>();

    private final Application app = RuntimeEnvironment.getApplication();

    private View view;

    private final CreativeViewListener listener = new CreativeViewListener() {
        @Override
        public void onCreativeLoaded(View view) {
            events.add("loaded");
        }

        @Override
        public void onCreativeShowed(View view) {
            events.add("showed");
        }

        @Override
        public void onCreativeClicked(View view) {
            events.add("clicked");
        }

        @Override
        public void onCreativeClosed(View view) {
            events.add("closed");
        }

        @Override
        public void onCreativeError(GaldeNixException exception) {
            events.add(exception.getCode());
        }
    };

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(TestHost.serve(files));
        server.start();
        TestHost.setServerUrl(server.url("/").toString());
        // The controller singleton keeps its state between tests, so it is reset before each one.
        TestHost.resetController();
        files.put("/config.json", "{}");
        // The mock server lists itself as the only host.
        files.put("/hosts.json", "{\"hosts\":[\"" + server.url("/") + "\"]}");
        // o1 has only a deep link and o2 only a web url, giving one offer for each click path.
        files.put("/placement/p1.json", "{\"offers\":[{\"offerId\":\"o1\",\"deepLink\":\"app://o1\"},"
                + "{\"offerId\":\"o2\",\"url\":\"http://x.test/o2\"}]}");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Loads pid with the listener set: null on success, else the code the callback got.
     */
    private Integer load(ICreative creative, String pid) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // A single slot so the anonymous callback can store the code; it stays null on success.
        final Integer[] code = new Integer[1];
        creative.setCreateListener(listener);
        creative.loadCreative(new CreativeRequest(pid), new ActionCallback() {
            @Override
            public void onSucceed() {
                done.countDown();
            }

            @Override
            public void onFailed(Exception ex) {
                code[0] = ((GaldeNixException) ex).getCode();
                done.countDown();
            }
        });
        // Fails the test if neither callback arrives within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return code[0];
    }

    private static String lastReport() {
        List<EventData> pegged = StatisticManager.getInstance().getPegged(EVBusinessData.class.getName());
        return pegged.get(pegged.size() - 1).name;
    }

    @Test
    public void loadsShowsClicksAndCloses() throws Exception {
        // The activity and view are made on the main thread, which in this looper mode is not the
        // test thread.
        ShadowInstrumentation.getInstrumentation().runOnMainSync(new Runnable() {
            @Override
            public void run() {
                Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
                view = new View(activity);
                activity.setContentView(view);
            }
        });
        InnerCreativeViewDelegate creative = new InnerCreativeViewDelegate(view);
        creative.setCreateListener(listener);
        // Before init and load, show, click and close all return false and add no listener events.
        assertFalse(creative.performShow(null));
        assertFalse(creative.performClick(0));
        assertFalse(creative.performClosed());

        assertNull(TestHost.init("key"));
        assertNull(load(creative, "p1"));
        // Loading with a view shows the creative at once: showed comes before loaded, and adShowed
        // is reported.
        assertEquals(Arrays.<Object>asList("showed", "loaded"), events);
        assertEquals("adShowed", lastReport());
        assertEquals("o2", creative.getCreativeMaterial().get(1).getOfferId());
        assertEquals(1, (int) creative.indexOfOffer("o2"));
        // Returns true, yet the later event list places CODE_SHOW_FAILED right after loaded, so
        // this call is what sends it.
        assertTrue(creative.performShow("u"));

        assertTrue(creative.performClick(0));
        assertEquals("adClicked", lastReport());
        Intent link = shadowOf(app).getNextStartedActivity();
        Activity deepLink = ShadowInstrumentation.getInstrumentation().startActivitySync(link);
        Intent opened = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("app://o1", opened.getDataString());
        assertTrue(deepLink.isFinishing());

        // o2 has no deep link, so its click opens TDWebViewActivity with the url in extra_url.
        assertTrue(creative.performClick(1));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(TDWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://x.test/o2", web.getStringExtra("extra_url"));
        // showDefaultWeb must start nothing with this config.
        GaldeNixController.instance().showDefaultWeb(app);
        assertNull(shadowOf(app).getNextStartedActivity());

        assertTrue(creative.performClosed());
        assertEquals(Arrays.<Object>asList("showed", "loaded", GaldeNixException.CODE_SHOW_FAILED,
                "clicked", "clicked", "closed"), events);

        events.clear();
        // Built from the application without a view: show fails before any load and succeeds after
        // one.
        InnerCreativeViewDelegate bare = new InnerCreativeViewDelegate(app);
        assertFalse(bare.performShow(null));
        assertNull(load(bare, "p1"));
        assertTrue(bare.performShow(null));
        assertNull(load(bare, "p1"));
        assertEquals(Arrays.<Object>asList("showed", "loaded", "showed", "loaded"), events);
    }

    @Test
    public void loadErrorsReachCallbackAndListener() throws Exception {
        InnerCreativeViewDelegate creative = new InnerCreativeViewDelegate(app);
        files.put("/placement/empty.json", "{\"offers\":[]}");
        // Before init, an empty pid fails with CODE_UNKNOWN while p1 fails with
        // CODE_NOT_INITIALIZED.
        assertEquals(GaldeNixException.CODE_UNKNOWN, (int) load(creative, ""));
        assertEquals(GaldeNixException.CODE_NOT_INITIALIZED, (int) load(creative, "p1"));
        assertNull(TestHost.init("key"));
        // After init, an empty offers list gives CODE_NOT_FILL, and a path the server answers with
        // 404 gives CODE_UNKNOWN.
        assertEquals(GaldeNixException.CODE_NOT_FILL, (int) load(creative, "empty"));
        assertEquals(GaldeNixException.CODE_UNKNOWN, (int) load(creative, "missing"));
        // The listener also received one error event per failed load, in load order.
        assertEquals(Arrays.<Object>asList(1000, 1001, 1002, 1000), events);
    }

    @Test
    public void showWebOpensSystemBrowserWhenConfigSays() throws Exception {
        // With openWithSystemBrowser set, showWeb must start an ACTION_VIEW intent for the address
        // instead of the web activity.
        files.put("/config.json", "{\"openWithSystemBrowser\":true}");
        assertNull(TestHost.init("key"));
        GaldeNixController.instance().showWeb(app, "http://x.test/");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://x.test/", intent.getDataString());
    }
}
