/*
 * Example host app: the part an app that embeds the SDK plays, run under Robolectric (Android's
 * stand-in here) against the SDK server's stand-in, stubs/com/galdenix/stub/FolderServer, which
 * serves example/server. Run it with the command in README.md; it prints each step's result.
 */
package com.galdenix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galdenix.android.ActionCallback;
import com.galdenix.android.GaldeNixException;
import com.galdenix.android.R;
import com.galdenix.android.activity.TDWebViewActivity;
import com.galdenix.android.creative.CreativeRequest;
import com.galdenix.android.creative.CreativeViewListener;
import com.galdenix.android.creative.InnerCreativeViewDelegate;
import com.galdenix.android.creative.model.CreativeMaterial;
import com.galdenix.android.internal.GaldeNixController;
import com.galdenix.android.internal.data.DataManager;
import com.galdenix.stub.FolderServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs once as a JUnit test. LooperMode INSTRUMENTATION_TEST gives the main looper its own thread,
 * so the test thread can block on latches while the SDK callbacks that DataManager posts to the
 * main looper still run.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class ExampleHostApp {

    /**
     * The application Robolectric creates for the test. The SDK is initialised with it, and
     * showWebScreen reads the activity starts recorded on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // Serves the files under example/server; the SDK is pointed at its URL below.
        FolderServer server = new FolderServer(new File("example/server"));
        // the host app's manifest carries this as <meta-data android:name=
        // "com.galdenix.android.SERVER_URL" android:value="..."/> in its <application>
        Bundle metaData = new Bundle();
        // DataManager reads this key when it is constructed, so the meta-data has to be in place
        // before init runs.
        metaData.putString(DataManager.META_SERVER_URL, server.getUrl());
        // Writes the meta-data into Robolectric's record of this package, so getApplicationInfo
        // with GET_META_DATA returns it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        print("server", server.getUrl());

        // Init reports through Callback, which counts the latch down on success and on failure
        // alike. The await returns after at most ten seconds.
        final CountDownLatch initDone = new CountDownLatch(1);
        GaldeNixController.instance().init(app, "example-app-key", new Callback("init", initDone));
        initDone.await(10, TimeUnit.SECONDS);

        final CountDownLatch loadDone = new CountDownLatch(1);
        // A one-element array carries the delegate out of the anonymous Runnable, which can only
        // capture effectively final locals; the second Runnable reads it back from there.
        final InnerCreativeViewDelegate[] creative = new InnerCreativeViewDelegate[1];
        onMain(new Runnable() {
            @Override
            public void run() {
                // setup takes the activity through create, start and resume, so the ad view is
                // attached to a running activity before the delegate is built on it.
                Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
                View adView = new View(activity);
                activity.setContentView(adView);
                creative[0] = new InnerCreativeViewDelegate(adView);
                // The listener is set before loadCreative so that the loaded or error event of
                // this load gets printed.
                creative[0].setCreateListener(new PrintingListener());
                creative[0].loadCreative(new CreativeRequest("home_banner"), new Callback("loadCreative", loadDone));
            }
        });
        loadDone.await(10, TimeUnit.SECONDS);

        onMain(new Runnable() {
            @Override
            public void run() {
                // Each material is one offer of the loaded placement, printed as id, quoted title
                // and image address.
                for (CreativeMaterial material : creative[0].getCreativeMaterial()) {
                    print("material", material.getOfferId() + " \"" + material.getTitle() + "\" " + material.getImageUrl());
                }
                // A null show address tells the creative that it was shown.
                creative[0].performShow(null);
                // The click gets the index of offer-2 among the loaded offers rather than a fixed
                // position.
                creative[0].performClick(creative[0].indexOfOffer("offer-2"));
            }
        });
        // Looks for the web screen the click asked for; if there is none, it is printed rather
        // than thrown.
        showWebScreen("click opened");

        // Opens an address directly through the controller with the application context, then
        // checks that this too produced a web screen.
        GaldeNixController.instance().showWeb(app, "https://example.com/news");
        showWebScreen("showWeb opened");
        server.stop();
    }

    /**
     * Starts the web screen that the SDK asked Android for, and prints its first tab.
     */
    private void showWebScreen(final String step) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Robolectric does not launch started activities. It records their intents, and
                // this call takes the oldest one not yet taken, or null.
                Intent intent = shadowOf(app).getNextStartedActivity();
                // Anything other than a TDWebViewActivity start, or no start at all, is printed
                // and ends the step.
                if (intent == null || !TDWebViewActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    print(step, "no web screen: " + intent);
                    return;
                }
                // Building the screen from the recorded intent gives onCreate the URL extra.
                // Idling the main looper then runs the fragment transactions committed during
                // creation; without that, the tab views looked up below would not exist yet.
                Activity screen = Robolectric.buildActivity(TDWebViewActivity.class, intent).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                // the tab's web container holds its HybridView first, and that holds the WebView
                ViewGroup container = screen.findViewById(R.id.td_web_container);
                WebView page = (WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
                TextView tabs = screen.findViewById(R.id.td_tv_tab_num);
                print(step, "TDWebViewActivity showing " + page.getUrl()
                        + " in " + tabs.getText() + " tab(s)");
            }
        });
    }

    /**
     * Blocks the calling test thread until the task has run on the main thread, where views must
     * be created and touched.
     */
    private static void onMain(Runnable task) {
        InstrumentationRegistry.getInstrumentation().runOnMainSync(task);
    }

    private static void print(String step, Object result) {
        System.out.println("[example] " + step + ": " + result);
    }

    /**
     * Both outcomes count the latch down, so a failing step is printed and does not hold the test
     * for the full timeout.
     */
    private static class Callback implements ActionCallback {

        private final String step;

        private final CountDownLatch done;

        Callback(String step, CountDownLatch done) {
            this.step = step;
            this.done = done;
        }

        @Override
        public void onSucceed() {
            print(step, "succeeded");
            done.countDown();
        }

        @Override
        public void onFailed(Exception ex) {
            print(step, "failed: " + ex);
            done.countDown();
        }
    }

    private static class PrintingListener implements CreativeViewListener {

        @Override
        public void onCreativeLoaded(View view) {
            print("listener", "creative loaded");
        }

        @Override
        public void onCreativeShowed(View view) {
            print("listener", "creative showed");
        }

        @Override
        public void onCreativeClicked(View view) {
            print("listener", "creative clicked");
        }

        @Override
        public void onCreativeClosed(View view) {
            print("listener", "creative closed");
        }

        @Override
        public void onCreativeError(GaldeNixException exception) {
            print("listener", "creative error " + exception.getCode() + ": " + exception.getMessage());
        }
    }
}
