/*
 * Stand-in for the maker's hybrid library: a FrameLayout around an android.webkit.WebView (none,
 * and every call a no-op, where the device has no WebView). Its
 * WebView clients hand scheme messages to the bound MessageHandler, navigations to the
 * RouteHandler, requests and page events to the HybridClient, and page events to the listener.
 */
package com.mbs.hybrid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.mbs.hybrid.HybridClientFactory;
import com.mbs.hybrid.HybridMessage;
import com.mbs.hybrid.jsbridge.BridgeHandle;
import com.mbs.hybrid.message.MessageHandler;

public class HybridView extends FrameLayout {

    private WebView webView;

    private HybridClientFactory clientFactory;

    private HybridViewListener listener;

    private BridgeHandle bridgeHandle;

    public HybridView(Context context) {
        super(context);
    }

    public void init() {
        try {
            webView = new WebView(getContext());
        } catch (RuntimeException e) {
            // no WebView provider on this device: the view stays unavailable
            Log.e("HybridView", "WebView unavailable", e);
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void bind(HybridClientFactory clientFactory) {
        this.clientFactory = clientFactory;
    }

    public void setHybridViewListener(HybridViewListener listener) {
        this.listener = listener;
    }

    public void setBridgeHandle(BridgeHandle bridgeHandle) {
        this.bridgeHandle = bridgeHandle;
    }

    public boolean isAvailable() {
        return webView != null;
    }

    /**
     * Navigations go through the route handler only while the view is bound.
     */
    public boolean canOverrideUrl() {
        return clientFactory != null;
    }

    public String getUrl() {
        return webView == null ? null : webView.getUrl();
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Loads the current address again; before any address it reloads.
     */
    public void refresh() {
        String url = getUrl();
        if (url == null) {
            reload();
        } else {
            loadUrl(url);
        }
    }

    /**
     * Goes back past the entries whose address is skip.
     *
     * @return false when there is no such entry
     */
    public boolean goBack(String skip) {
        return go(history(skip, -1));
    }

    public boolean goForward(String skip) {
        return go(forwardHistory(skip));
    }

    /**
     * @return the steps to the next forward entry whose address is not skip, 0 when none
     */
    public int forwardHistory(String skip) {
        return history(skip, 1);
    }

    public boolean hasHistory(int steps) {
        return steps != 0;
    }

    private int history(String skip, int direction) {
        if (webView == null) {
            return 0;
        }
        WebBackForwardList list = webView.copyBackForwardList();
        int current = list.getCurrentIndex();
        for (int i = current + direction; i >= 0 && i < list.getSize(); i += direction) {
            if (!skip.equals(list.getItemAtIndex(i).getUrl())) {
                return i - current;
            }
        }
        return 0;
    }

    private boolean go(int steps) {
        if (steps == 0) {
            return false;
        }
        webView.goBackOrForward(steps);
        return true;
    }

    /**
     * Hands this view's WebView to a window-creation message and sends it, so the new window
     * opens here.
     */
    public void setWebViewMessage(Message message) {
        if (message != null && message.obj instanceof WebView.WebViewTransport) {
            ((WebView.WebViewTransport) message.obj).setWebView(webView);
            message.sendToTarget();
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Unbinds the view and clears its page, ready to be pooled.
     */
    public void reset() {
        clientFactory = null;
        listener = null;
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        webView.loadUrl("about:blank");
        webView.clearHistory();
    }

    public void destroy() {
        if (bridgeHandle != null) {
            bridgeHandle.release();
        }
        if (webView != null) {
            removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    private boolean route(String url) {
        HybridClientFactory factory = clientFactory;
        if (factory == null) {
            return false;
        }
        HybridMessage message = factory.getMessageFactory().create(url);
        if (!message.isValid()) {
            return factory.getRouteHandler().shouldOverrideUrlLoading(this, url);
        }
        MessageHandler handler = factory.getMessageHandler();
        try {
            handler.handleMessage(this, message);
            handler.onMessageSent(this, message);
        } catch (RuntimeException e) {
            Log.w("HybridView", "message failed: " + url, e);
            handler.onMessageFailed(this, message);
        }
        return true;
    }

    private class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return route(url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            HybridClientFactory factory = clientFactory;
            String url = request.getUrl().toString();
            if (factory == null || !"GET".equalsIgnoreCase(request.getMethod()) || !URLUtil.isNetworkUrl(url)) {
                return null;
            }
            return factory.getHybridClient().shouldInterceptRequest(HybridView.this, url, request.getRequestHeaders());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (clientFactory != null) {
                clientFactory.getHybridClient().onUrlChanged(HybridView.this, url);
                clientFactory.getHybridClient().onPageStarted(HybridView.this);
            }
            if (listener != null) {
                listener.onPageStarted(HybridView.this);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (clientFactory != null) {
                clientFactory.getHybridClient().onPageFinished(HybridView.this);
            }
            if (listener != null) {
                listener.onPageFinished(HybridView.this);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (!request.isForMainFrame()) {
                return;
            }
            int code = error.getErrorCode();
            String description = String.valueOf(error.getDescription());
            String url = request.getUrl().toString();
            if (clientFactory != null) {
                clientFactory.getHybridClient().onReceivedError(HybridView.this, code, description, url);
            }
            if (listener != null) {
                listener.onLoadError(HybridView.this, code, description, url);
            }
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (listener != null) {
                listener.onRequestClose();
            }
            return true;
        }
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (clientFactory != null) {
                clientFactory.getHybridClient().onProgressChanged(HybridView.this, newProgress);
            }
            if (listener != null) {
                listener.onProgressChanged(HybridView.this, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (listener != null) {
                listener.onPageTitleReceived(HybridView.this, title);
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            if (clientFactory != null) {
                clientFactory.getHybridClient().onCreateWindow(HybridView.this, isDialog, isUserGesture, resultMsg);
            }
            if (listener == null) {
                return false;
            }
            listener.onCreateWindow(HybridView.this, isDialog, isUserGesture, resultMsg);
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            if (listener != null) {
                listener.onWindowClose(HybridView.this);
            }
        }
    }
}
