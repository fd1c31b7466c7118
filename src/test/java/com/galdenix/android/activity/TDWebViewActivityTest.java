/*
 * Robolectric tests for the in-app browser activity. Each test starts it through
 * TDWebViewActivity.start and builds it from the intent that call records. It then plays the
 * WebView's client callbacks by hand, since the shadow WebView loads nothing. The helpers read
 * views from the newest tab fragment and rely on a fixed layout: the HybridView is the web
 * container's first child, the WebView is the HybridView's first child, and the error view is the
 * container's third child. setUp readies the component and statistic layers so that events can be
 * read back from StatisticManager.
 */
package com.galdenix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galdenix.android.R;
import com.galdenix.android.internal.StatisticStartup;
import com.galdenix.android.statistic.model.EVProductData;
import com.galdenix.android.utils.SdkInitializer;
import com.mbs.analytics.StatisticManager;
import com.mbs.analytics.impl.EventData;
import com.mbs.base.component.ComponentHolder;
import com.mbs.base.component.ComponentInit;
import com.mbs.hybrid.view.HybridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TDWebViewActivityTest {

    private static final String URL = "https://example.com/a";

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<TDWebViewActivity> controller;

    @Before
    public void setUp() {
        ComponentHolder.init(app);
        ComponentInit.init();
        new StatisticStartup("k").attach(app);
    }

    /**
     * start only records the intent on the shadow app. The activity is built from that intent and
     * taken through create, start and resume, and pending main-looper work runs before the view
     * tree is read.
     */
    private Activity start() {
        TDWebViewActivity.start(app, URL);
        controller = Robolectric.buildActivity(TDWebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<android.app.Fragment> tabs() {
        // The tabs are the fragments held by the FragmentHost tagged td_web_tabs, newest last; top
        // reads views from the last one.
        return ((FragmentHost) controller.get().getFragmentManager().findFragmentByTag("td_web_tabs")).getFragments();
    }

    private View top(int id) {
        List<android.app.Fragment> tabs = tabs();
        return tabs.get(tabs.size() - 1).getView().findViewById(id);
    }

    private HybridView hybrid() {
        return (HybridView) ((ViewGroup) top(R.id.td_web_container)).getChildAt(0);
    }

    private WebView web() {
        return (WebView) hybrid().getChildAt(0);
    }

    private String count() {
        return ((TextView) top(R.id.td_tv_tab_num)).getText().toString();
    }

    private WebView openWindow() {
        WebView opener = web();
        // The message needs a main-looper target. onCreateWindow must return true to accept the
        // window, and after idle the transport holds the WebView that the new tab made.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        message.obj = transport;
        assertTrue(shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, true, message));
        idle();
        return transport.getWebView();
    }

    private void fail(final String description) {
        // A proxy request whose getUrl gives the page address and whose every other call answers
        // true, which suits boolean getters such as isForMainFrame.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebResourceRequest.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().equals("getUrl") ? Uri.parse(URL) : true;
                    }
                });
        // Sends a failure with code -2 and the given description to the WebView's client.
        shadowOf(web()).getWebViewClient().onReceivedError(web(), request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return description;
            }
        });
    }

    private ViewGroup errorView() {
        return (ViewGroup) ((ViewGroup) top(R.id.td_web_container)).getChildAt(2);
    }

    @Test
    public void firstTabLoadsTheAddressAndGivesItsViewBackOnRecreation() {
        start();
        assertEquals(URL, shadowOf(web()).getLastLoadedUrl());
        assertEquals("1", count());
        HybridView first = hybrid();

        // State saved while no app id existed; restoring it after initCore with null must leave
        // the SDK uninitialized.
        Bundle savedBeforeInit = new Bundle();
        savedBeforeInit.putString("key_app_id", null);
        SdkInitializer.initCore(app, null);
        SdkInitializer.restoreAppId(app, savedBeforeInit);
        assertFalse(SdkInitializer.isInitialized());

        // After initCore with app-7, a later null call and a recreation must still leave the SDK
        // initialized.
        SdkInitializer.initCore(app, "app-7");
        SdkInitializer.initCore(app, null);
        // Recreation must release the old HybridView, which then reports not available, and build
        // a new one while keeping a single tab.
        controller.recreate();
        idle();
        assertFalse(first.isAvailable());
        assertTrue(SdkInitializer.isInitialized());
        assertNotSame(first, hybrid());
        assertEquals("1", count());
    }

    @Test
    public void newWindowOpensTabAndEachCloseShowsTheOneBefore() {
        Activity activity = start();
        WebView first = web();
        // The new window becomes a second tab on top; the first tab is hidden, not removed.
        WebView second = openWindow();
        assertSame(second, web());
        assertEquals("2", count());
        assertTrue(tabs().get(0).isHidden());

        // A close request from the page itself drops its tab and shows the first tab again.
        shadowOf(second).getWebChromeClient().onCloseWindow(second);
        idle();
        assertSame(first, web());
        assertFalse(tabs().get(0).isHidden());

        // The close icon and the error view's Close button (child 2) each close the extra tab
        // again, leaving one tab.
        openWindow();
        top(R.id.td_iv_close).performClick();
        idle();
        openWindow();
        fail("net::ERR_FAILED");
        errorView().getChildAt(2).performClick();
        idle();
        assertEquals(1, tabs().size());
        // With one tab and no pushed history, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buttonsAndBackKeyMoveInTheHistory() {
        Activity activity = start();
        WebView web = web();
        // Two history entries with the current one on /b, so forward starts disabled.
        shadowOf(web).pushEntryToHistory(URL);
        shadowOf(web).pushEntryToHistory(URL + "/b");
        WebViewClient client = shadowOf(web).getWebViewClient();
        View forward = top(R.id.td_iv_forward);
        assertFalse(forward.isEnabled());

        // Back moves to URL; the test fires onPageStarted itself before checking that forward has
        // become enabled.
        top(R.id.td_iv_back).performClick();
        client.onPageStarted(web, URL, null);
        assertEquals(URL, web.getUrl());
        assertTrue(forward.isEnabled());
        forward.performClick();
        assertEquals(URL + "/b", web.getUrl());
        assertFalse(forward.isEnabled());
        top(R.id.td_iv_refresh).performClick();
        assertEquals(URL + "/b", shadowOf(web).getLastLoadedUrl());

        // With history behind it, back navigates within the page and the activity stays open.
        activity.onBackPressed();
        assertEquals(URL, web.getUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void progressAndLoadingFollowThePageAndItIsReported() {
        start();
        WebView web = web();
        View bar = top(R.id.pb_loading_bar);
        View loading = top(R.id.pb_loading);
        shadowOf(web).getWebViewClient().onPageStarted(web, URL, null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // At 89 the spinner still shows and at 90 it is gone, so 90 is the cut-off.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 89);
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 90);
        assertEquals(View.GONE, loading.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        // The bar ends INVISIBLE, not GONE, after the page finishes.
        assertEquals(View.INVISIBLE, bar.getVisibility());
        List<EventData> events = StatisticManager.getInstance().getPegged(EVProductData.class.getName());
        EventData last = events.get(events.size() - 1);
        // The last product event must be urlLoadT3 and must carry a duration.
        assertEquals("urlLoadT3", last.name);
        assertTrue(last.containsKey("duration"));
    }

    @Test
    public void errorViewShowsTheMessageAndRetriesWhenAllowed() {
        start();
        // For ERR_NAME_NOT_RESOLVED, Retry (child 1) must not reload; for ERR_FAILED it reloads
        // once.
        fail("net::ERR_NAME_NOT_RESOLVED");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ((TextView) errorView().getChildAt(0)).getText().toString());
        errorView().getChildAt(1).performClick();
        assertEquals(0, shadowOf(web()).getReloadInvocations());

        fail("net::ERR_FAILED");
        errorView().getChildAt(1).performClick();
        assertEquals(1, shadowOf(web()).getReloadInvocations());
        // After that retry the container is back to two children, so the error view has been
        // removed, and the spinner shows.
        assertEquals(2, ((ViewGroup) top(R.id.td_web_container)).getChildCount());
        assertEquals(View.VISIBLE, top(R.id.pb_loading).getVisibility());
    }

    @Test
    public void noNetworkShowsTheErrorView() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, start shows the error text and loads no url.
        shadowOf(manager).setActiveNetworkInfo(null);
        start();
        assertEquals("network is unavailable", ((TextView) errorView().getChildAt(0)).getText().toString());
        assertNull(shadowOf(web()).getLastLoadedUrl());
    }
}
