/*
 * Stand-in for the crash-reporting service's uncaught-exception handler, under its obfuscated
 * name: reports the exception, then hands it to the wrapped handler.
 */
package com.bugsnag.android;

public class y implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler wrapped;

    public y(Thread.UncaughtExceptionHandler wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        h.a(thread, throwable, Severity.ERROR);
        if (wrapped != null) {
            wrapped.uncaughtException(thread, throwable);
        }
    }
}
