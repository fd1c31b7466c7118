/*
 * Completion callback for an action with no result: it reports success, or failure with its cause.
 */
package com.galdenix.android;

public interface ActionCallback {

    void onSucceed();

    void onFailed(Exception ex);
}
