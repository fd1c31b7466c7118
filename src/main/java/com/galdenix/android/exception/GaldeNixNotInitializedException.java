/*
 * Error with CODE_NOT_INITIALIZED (1001) for use of the SDK before init.
 */
package com.galdenix.android.exception;

import com.galdenix.android.GaldeNixException;

public class GaldeNixNotInitializedException extends GaldeNixException {

    public GaldeNixNotInitializedException() {
        super(CODE_NOT_INITIALIZED, "GaldeNix SDK is not initialized");
    }
}
