/*
 * Stand-in for the maker's hybrid library: the screen that shows a view hears its page events.
 */
package com.mbs.hybrid.view;

import android.os.Message;

public interface HybridViewListener {

    void onPageStarted(HybridView hybridView);

    void onPageFinished(HybridView hybridView);

    void onPageTitleReceived(HybridView webView, String title);

    void onLoadError(HybridView webView, int errorCode, String description, String failingUrl);

    void onProgressChanged(HybridView webView, int newProgress);

    void onCreateWindow(HybridView webView, boolean isDialog, boolean isUserGesture, Message resultMsg);

    void onWindowClose(HybridView webView);

    /**
     * The view can no longer show its page (its renderer is gone).
     */
    void onRequestClose();
}
