/*
 * Stand-in for the maker's hybrid library: what a bound HybridView hands its messages, URLs,
 * requests and page events to.
 */
package com.mbs.hybrid;

import android.support.annotation.NonNull;

import com.mbs.hybrid.message.MessageHandler;
import com.mbs.hybrid.route.RouteHandler;
import com.mbs.hybrid.view.HybridClient;

public interface HybridClientFactory {

    @NonNull
    MessageFactory getMessageFactory();

    @NonNull
    HybridClient getHybridClient();

    @NonNull
    MessageHandler getMessageHandler();

    @NonNull
    RouteHandler getRouteHandler();
}
