/*
 * Declares a single boolean check on a URL string, shouldPreload, for the hybrid preload package.
 */
package com.galdenix.android.hybrid.preload;

/**
 * 预加载过滤器
 */
public class PreloadFilter {

    public boolean shouldPreload(String url) {
        throw null;
    }

}
