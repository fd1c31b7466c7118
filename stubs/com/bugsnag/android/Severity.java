/*
 * Stand-in for the crash-reporting service's report severity.
 */
package com.bugsnag.android;

/**
 * Bugsnag's Severity also has INFO, which this stub leaves out.
 */
public enum Severity {
    WARNING,
    ERROR
}
