/*
 * Stand-in for the maker's hybrid library: decides where a page's navigation goes.
 */
package com.mbs.hybrid.route;

import com.mbs.hybrid.view.HybridView;

public interface RouteHandler {

    /**
     * @return true when the URL was handled and the view must not load it
     */
    boolean shouldOverrideUrlLoading(HybridView webView, String url);
}
