/*
 * Stand-in for the maker's hybrid library: serves a view's requests and hears its page events.
 */
package com.mbs.hybrid.view;

import android.os.Message;
import android.support.annotation.Nullable;
import android.webkit.WebResourceResponse;

import java.util.Map;

public interface HybridClient {

    /**
     * @return the response, or null to let the WebView load the URL itself
     */
    WebResourceResponse shouldInterceptRequest(HybridView webView, String url, @Nullable Map<String, String> headers);

    void onPageStarted(HybridView webView);

    void onPageFinished(HybridView webView);

    void onUrlChanged(HybridView webView, String url);

    void onReceivedError(HybridView webView, int code, String msg, String failingUrl);

    void onProgressChanged(HybridView webView, int progress);

    void onCreateWindow(HybridView webView, boolean isDialog, boolean isUserGesture, Message resultMsg);

    void onPageReady(HybridView webView);

    void release();
}
