/*
 * Stand-in for the maker's hybrid library: handles the messages a page sends.
 */
package com.mbs.hybrid.message;

import com.mbs.hybrid.HybridMessage;
import com.mbs.hybrid.view.HybridView;

public interface MessageHandler {

    void handleMessage(HybridView webView, HybridMessage message);

    void onMessageSent(HybridView webView, HybridMessage message);

    void onMessageFailed(HybridView webView, HybridMessage message);
}
