/*
 * Hosts one browser tab inside a parent fragment that must be a FragmentHost. It borrows a
 * HybridView from WebViewPool in onCreateView, places it beneath the loading and error overlays in
 * webContainer, and hands it back to the pool in onDestroyView. The tab starts either from a URL
 * or from a window Message, both read from the arguments in onCreate, so onCreate has to run
 * before the view is built. HybridView callbacks drive the progress bar, loading view and error
 * view. Toolbar clicks and back presses walk the page history or ask the host to close this tab by
 * its tag, and statistics are reported when a load completes or is abandoned.
 */
package com.galdenix.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mbs.base.TDLog;
import com.mbs.base.debug.CrashReporter;
import com.mbs.hybrid.view.HybridView;
import com.mbs.hybrid.view.HybridViewListener;
import com.galdenix.android.R;
import com.galdenix.android.hybrid.WebViewPool;
import com.galdenix.android.statistic.StatisticReporter;
import com.galdenix.android.utils.ErrorViewManager;
import com.galdenix.android.utils.NetworkUtils;
import com.galdenix.android.utils.fragment.FragmentUtils;
import com.galdenix.android.wediget.TDProgressBar;

public class WebViewFragment extends BaseFragment implements HybridViewListener, View.OnClickListener {

    private View loadingView;
    private FrameLayout webContainer;
    private TDProgressBar progressBar;
    private HybridView webView;
    /**
     * Starting address from the arguments; when it is null or empty, onCreateView loads no URL and
     * the view only receives pendingMessage.
     */
    @Nullable private String url;
    /**
     * Window-creation message set by createWithMessage; it is handed to the HybridView once, in
     * onCreateView.
     */
    @Nullable
    private Message pendingMessage;

    private ErrorViewManager errorHandler;

    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView closeButton;
    private TextView tabNumText;
    private FrameLayout tabNumLayout;

    public static WebViewFragment createWithUrl(String url) {
        return newInstance(
                null,
                url);
    }

    public static WebViewFragment createWithMessage(Message message) {
        return newInstance(
                message,
                null);
    }


    /**
     * Both factories go through here, so exactly one of message or url is non-null; the two keys
     * must match the ones read back in onCreate.
     */
    private static WebViewFragment newInstance(Message message, String url) {
        Bundle args = new Bundle();
        WebViewFragment fragment = new WebViewFragment();
        args.putString("args_url", url);
        args.putParcelable("args_message", message);
        fragment.setArguments(args);
        return fragment;
    }


    private void closeTab() {
        getFragmentHost().closeFragmentByTag(getTag());
    }

    /**
     * Connectivity is checked first, so an offline start shows the error view at once with code -1
     * instead of handing the URL to the view.
     */
    private void loadUrl(String url) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            webView.loadUrl(url);
        } else {
            onLoadError(webView, -1, "network is unavailable", url);
        }
    }

    /**
     * An overlay is added to webContainer only when it has no parent, so a second call just makes
     * it visible without adding it twice.
     */
    private void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            if (view.getParent() == null) {
                webContainer.addView(view);
            }
        }
    }

    private void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Called after each page start and each navigation, so the forward button follows the view's
     * own forward-history check.
     */
    private void updateForwardState() {
        forwardButton.setEnabled(webView.hasHistory(webView.forwardHistory("about:blank")));
    }

    private void updateTabCount() {
        tabNumText.setText(String.valueOf(getFragmentHost().getFragments().size()));
    }

    /**
     * Every host call in this class goes through this cast, so the fragment only works when nested
     * in a FragmentHost.
     */
    private FragmentHost getFragmentHost() {
        return (FragmentHost) getParentFragment();
    }

    /**
     * The error view counts as showing only when the container holds more than the web view and
     * that error view is attached to a parent.
     */
    private boolean isErrorShowing() {
        return webContainer.getChildCount() > 1 && errorHandler.getErrorView() != null && errorHandler.getErrorView().getParent() != null;
    }

    /**
     * Retry is allowed only when the network is up, the last error was not a failed host name
     * lookup and the current URL is http or https.
     */
    private boolean canRetryLoad() {
        return NetworkUtils.isNetworkConnected(getActivity()) && !"net::ERR_NAME_NOT_RESOLVED".equals(errorMessage) && URLUtil.isNetworkUrl(webView.getUrl());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering on attach means the host count is already right when onCreateView calls
        // updateTabCount.
        getFragmentHost().addFragment(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            pendingMessage = args.getParcelable("args_message");
            url = args.getString("args_url");
        }

        // Retry reloads only when canRetryLoad passes, then removes the error and shows the
        // loading view again; close asks the host to drop this tab.
        errorHandler = new ErrorViewManager(getActivity());
        errorHandler.setErrorActionListener(new ErrorViewManager.ErrorActionListener() {
            @Override
            public void onRetry(View target, String errorMessage, int errorCode) {
                if (!canRetryLoad()) {
                    return;
                }
                webView.reload();
                errorHandler.dismiss(webView);
                showView(loadingView);
            }

            @Override
            public void onClose(View target, String errorMessage, int errorCode) {
                getFragmentHost().closeFragmentByTag(getTag());
            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
        TDLog.d("onFragmentVisible:" + FragmentUtils.describe(this));
        // Registers again on every show, while onHide passes this fragment to replaceFragment; the
        // web view resumes and pauses to match visibility.
        getFragmentHost().addFragment(this);
        webView.onResume();
    }

    @Override
    public void onHide() {
        super.onHide();
        TDLog.d("onFragmentInvisible:" + FragmentUtils.describe(this));
        webView.onPause();
        this.getFragmentHost().replaceFragment(this);

        // No progress bar or loading overlay is left behind while the tab is hidden.
        resetProgress();
        hideLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A loading view still visible at teardown means the page never got far enough, so a
        // loadingCancel event is reported before the view is released.
        if (loadingView != null
                && loadingView.getVisibility() == View.VISIBLE) {
            StatisticReporter.reportWebView(
                    false, webView.getUrl(), "0",
                    "loadingCancel", "urlLoad");
        }
        if (webContainer != null) {
            // The web view is detached from this layout before it goes back to the pool.
            webContainer.removeView(webView);
        }
        releaseWebView();
    }

    @Override
    public boolean isBackHandled() {
        // Any error view is closed first, then the web history is tried; only when there is
        // nothing to go back to does the back press fall through to the base class.
        if (isErrorShowing()) {
            errorHandler.dismiss(webView);
        }

        if (webView.goBack("about:blank")) {
            return true;
        }

        return super.isBackHandled();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.td_webview_fragment, container, false);
        loadingView = root.findViewById(R.id.pb_loading);
        progressBar = root.findViewById(R.id.pb_loading_bar);
        webContainer = root.findViewById(R.id.td_web_container);
        backButton = root.findViewById(R.id.td_iv_back);
        forwardButton = root.findViewById(R.id.td_iv_forward);
        closeButton = root.findViewById(R.id.td_iv_close);
        tabNumLayout = root.findViewById(R.id.td_fl_num);
        tabNumText = root.findViewById(R.id.td_tv_tab_num);

        // A pooled view is used instead of a new one; it goes in at index 0 so overlays added
        // later sit above it.
        webView = WebViewPool.getInstance().obtain(getActivity());
        webView.setHybridViewListener(this);
        webView.setWebViewMessage(pendingMessage);
        webContainer.addView(webView, 0);
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }

        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        tabNumLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        root.findViewById(R.id.td_iv_refresh).setOnClickListener(this);

        updateForwardState();
        updateTabCount();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // A pooled view that reports itself unusable leads to the error view, a toast with the
            // URL and the tab closing; any exception here goes to the crash reporter instead of
            // escaping.
            if (!webView.isAvailable()) {
                onLoadError(webView, -1, "Web view is not available", this.url);
                getFragmentHost().showToast(url);
                closeTab();
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }

    public void releaseWebView() {
        if (webView != null) {
            WebViewPool.getInstance().release(webView);
        }
    }

    void resetProgress() {
        if (progressBar == null) {
            return;
        }
        // Sets the bar to full and hides it; INVISIBLE keeps its space in the layout.
        progressBar.setNormalProgress(100);
        progressBar.setVisibility(View.INVISIBLE);
    }

    void hideLoading() {
        hideView(loadingView);
    }

    @Override
    public void onPageStarted(final HybridView hybridView) {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Runs the bar toward 100 over 6000 ms; onPageFinished or onHide ends it through
        // resetProgress.
        progressBar.startProgress(100, 6000L, null);
        updateForwardState();

        StatisticReporter.markStart(hybridView.getUrl());
    }

    @Override
    public void onPageFinished(HybridView hybridView) {
        if (loadingView != null
                && loadingView.getVisibility() > 0) {
            StatisticReporter.reportWebView(
                    false, hybridView.getUrl(), "0",
                    "loadingComplete", "urlLoadT3");
        }

        resetProgress();
    }

    @Override
    public void onPageTitleReceived(HybridView webView, String title) {

    }

    /**
     * Last load error description, compared against the host-name-not-resolved message in
     * canRetryLoad; it starts empty, so that check passes before any error.
     */
    private String errorMessage = "";

    @Override
    public void onLoadError(HybridView webView, int errorCode, String description, String failingUrl) {
        errorMessage = description;
        errorHandler.show(webView, errorMessage, errorCode);
        hideLoading();

        TDLog.e("onLoadError errorMessage -> [%s], failingUrl -> [%s] , code -> [%d]",
                errorMessage, failingUrl, errorCode);
    }

    @Override
    public void onProgressChanged(HybridView webView, int newProgress) {
        // Hides the loading view once progress reaches 90, before onPageFinished; at 89 it stays
        // up.
        if (newProgress >= 90) {
            hideLoading();
        }
    }

    @Override
    public synchronized void onCreateWindow(HybridView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        getFragmentHost().handleMessage(resultMsg);
    }

    @Override
    public void onWindowClose(HybridView webView) {
        // Close requests from any other HybridView are ignored, so only this tab's own window
        // closes it.
        if (webView != this.webView) {
            return;
        }
        closeTab();
    }

    @Override
    public void onRequestClose() {
        closeTab();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Unlike the back key, the back button closes the tab when no history is left.
        if (id == R.id.td_iv_back) {
            if (isErrorShowing()) {
                errorHandler.dismiss(webView);
            }
            updateForwardState();
            if (!webView.goBack("about:blank")) {
                closeTab();
            }
        } else if (id == R.id.td_iv_forward) {
            webView.goForward("about:blank");
            updateForwardState();
        } else if (id == R.id.td_iv_close) {
            closeTab();
        } else if (id == R.id.td_fl_num) {
            // the tab counter has no click action here
        } else if (id == R.id.td_iv_refresh) {
            // With the error showing, refresh acts like the error view's retry; otherwise it
            // refreshes the current page.
            if (isErrorShowing()) {
                if (!canRetryLoad()) {
                    return;
                }
                webView.reload();
                errorHandler.dismiss(webView);
            } else {
                webView.refresh();
            }
        }
    }
}
