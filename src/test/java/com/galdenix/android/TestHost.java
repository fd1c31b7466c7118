/*
 * Stands in for the host app in tests: it puts the server address into manifest meta-data, resets
 * the controller singleton to state 0, serves canned JSON for each path and turns init into a
 * blocking call. The creative tests set the address and reset the controller before any init.
 */
package com.galdenix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.galdenix.android.internal.GaldeNixController;
import com.galdenix.android.internal.data.DataManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * What the tests do as the host app: the server setting, a fresh controller, waiting for a callback.
 */
public final class TestHost {

    public static void setServerUrl(String url) {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow's mutable package info lets meta-data change at run time; the whole Bundle is
        // replaced, so any other meta-data entries are dropped.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle metaData = new Bundle();
        metaData.putString(DataManager.META_SERVER_URL, url);
        info.applicationInfo.metaData = metaData;
    }

    /**
     * The controller is a process singleton that outlives a test: back to its idle state.
     */
    public static void resetController() throws Exception {
        Field state = GaldeNixController.class.getDeclaredField("mCurrentState");
        state.setAccessible(true);
        // Writes 0 into the private mCurrentState field by reflection; renaming that field or
        // changing its type breaks this.
        state.setInt(GaldeNixController.instance(), 0);
    }

    /**
     * Serves each path's body as JSON; other paths are 404.
     */
    public static Dispatcher serve(final Map<String, String> bodies) {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The map is read on every request, so paths added after the server starts are
                // still served. Only the encoded path is matched, so /config.json?x=1 gets the
                // /config.json body.
                String body = bodies.get(request.getRequestUrl().encodedPath());
                return body == null ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
            }
        };
    }

    /**
     * Runs init and waits for its callback: null on success, else the error.
     */
    public static Exception init(String appKey) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // Set on the callback's thread and read after await; the latch makes that write visible to
        // the waiting thread.
        final AtomicReference<Exception> error = new AtomicReference<>();
        GaldeNixController.instance().init(RuntimeEnvironment.getApplication(), appKey, new ActionCallback() {
            @Override
            public void onSucceed() {
                done.countDown();
            }

            @Override
            public void onFailed(Exception ex) {
                error.set(ex);
                done.countDown();
            }
        });
        // The ten-second limit turns a callback that never comes into a test failure rather than a
        // hanging test.
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("init did not call back");
        }
        return error.get();
    }
}
