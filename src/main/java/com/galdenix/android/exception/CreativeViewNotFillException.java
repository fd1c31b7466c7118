/*
 * Error with CODE_NOT_FILL (1002) for a placement that has no offer.
 */
package com.galdenix.android.exception;

import com.galdenix.android.GaldeNixException;

public class CreativeViewNotFillException extends GaldeNixException {

    public CreativeViewNotFillException() {
        super(CODE_NOT_FILL, "placement has no offer");
    }
}
