package com.galdenix.android.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galdenix.android.TestHost;
import com.galdenix.android.statistic.model.EVBData;
import com.mbs.analytics.StatisticManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class GaldeNixControllerTest {

    private final MockWebServer server = new MockWebServer();

    private final Map<String, String> files = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(TestHost.serve(files));
        server.start();
        TestHost.setServerUrl(server.url("/").toString());
        TestHost.resetController();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void initRunsToSuccess() throws Exception {
        files.put("/config.json", "{\"bugsCollectedAppId\":\"bugs-1\"}");
        files.put("/hosts.json", "{\"hosts\":[]}");

        assertNull(TestHost.init("key-1"));

        assertTrue(GaldeNixController.instance().isSdkInitialized());
        assertEquals(1, StatisticManager.getInstance().getPegged(EVBData.class.getName()).size());
    }
}
