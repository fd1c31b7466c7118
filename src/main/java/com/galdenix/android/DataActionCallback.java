/*
 * Completion callback for an action that yields a value of type T, or failure with its cause.
 */
package com.galdenix.android;

public interface DataActionCallback<T> {

    void onSucceed(T data);

    void onFailed(Exception ex);
}
