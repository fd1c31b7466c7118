/*
 * Stand-in for the crash-reporting service's report filter, under its obfuscated name.
 */
package com.bugsnag.android;

public interface t0 {

    /**
     * @return false to drop the report
     */
    boolean a(Thread thread, Throwable throwable);
}
