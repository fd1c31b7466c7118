/*
 * Error with CODE_SHOW_FAILED (1003); its message carries the show address that failed.
 */
package com.galdenix.android.exception;

import com.galdenix.android.GaldeNixException;

public class CreativeViewShowException extends GaldeNixException {

    public CreativeViewShowException(String showUrl) {
        super(CODE_SHOW_FAILED, "creative not shown: " + showUrl);
    }
}
