/*
 * Stand-in for the maker's hybrid library: the handle of a view's bridge, released once when the
 * view is destroyed.
 */
package com.mbs.hybrid.jsbridge;

public abstract class BridgeHandle {

    private boolean released;

    protected abstract void onRelease();

    public final void release() {
        if (!released) {
            released = true;
            onRelease();
        }
    }
}
