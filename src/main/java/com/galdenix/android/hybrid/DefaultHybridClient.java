/*
 * HybridClient whose callbacks all do nothing except onReceivedError, which logs a warning with
 * the error code, the message and the failing address.
 */
package com.galdenix.android.hybrid;

import android.os.Message;
import android.support.annotation.Nullable;
import android.webkit.WebResourceResponse;

import com.mbs.base.TDLog;
import com.mbs.hybrid.view.HybridClient;
import com.mbs.hybrid.view.HybridView;

import java.util.Map;

/**
 * The client in force until the host sets its own: it serves no request and only logs errors.
 */
public class DefaultHybridClient implements HybridClient {

    @Override
    public WebResourceResponse shouldInterceptRequest(HybridView webView, String url, @Nullable Map<String, String> headers) {
        // Returns null for every request, so this client supplies no response of its own.
        return null;
    }

    @Override
    public void onPageStarted(HybridView webView) {
    }

    @Override
    public void onPageFinished(HybridView webView) {
    }

    @Override
    public void onUrlChanged(HybridView webView, String url) {
    }

    @Override
    public void onReceivedError(HybridView webView, int code, String msg, String failingUrl) {
        TDLog.w("page error %d %s at %s", code, msg, failingUrl);
    }

    @Override
    public void onProgressChanged(HybridView webView, int progress) {
    }

    @Override
    public void onCreateWindow(HybridView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
    }

    @Override
    public void onPageReady(HybridView webView) {
    }

    /**
     * Holds nothing, so release has nothing to free.
     */
    @Override
    public void release() {
    }
}
