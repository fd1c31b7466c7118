/*
 * Base SDK exception carrying a numeric code from 1000 to 1003; subclasses choose their code
 * through the protected constructor.
 */
package com.galdenix.android;

/**
 * An SDK error with a code. Wrapping another GaldeNixException keeps its code.
 */
public class GaldeNixException extends Exception {

    public static final int CODE_UNKNOWN = 1000;

    public static final int CODE_NOT_INITIALIZED = 1001;

    public static final int CODE_NOT_FILL = 1002;

    public static final int CODE_SHOW_FAILED = 1003;

    private final int code;

    public GaldeNixException(Throwable cause) {
        super(cause);
        // A null cause, or any cause that is not an SDK error, gives CODE_UNKNOWN. Wrapping a
        // CreativeViewNotFillException gives 1002.
        code = cause instanceof GaldeNixException ? ((GaldeNixException) cause).getCode() : CODE_UNKNOWN;
    }

    protected GaldeNixException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
