/*
 * Stand-in for the crash-reporting service's client, under its obfuscated names: it runs each
 * report through the registered filters, keeps the ones that pass and logs them. It sends nothing.
 */
package com.bugsnag.android;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class h {

    private static h client;

    private static final List<Throwable> SENT = new CopyOnWriteArrayList<>();

    private final List<t0> filters = new CopyOnWriteArrayList<>();

    private final String apiKey;

    private String user;

    private String context;

    private h(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Starts the client for apiKey; the last one started takes the reports.
     */
    public static synchronized h a(Context context, String apiKey, boolean autoCapture) {
        // autoCapture and context are ignored here; Bugsnag's client catches uncaught exceptions
        // itself when autoCapture is on, which this stub never does.
        client = new h(apiKey);
        return client;
    }

    /**
     * Adds a filter; a filter that answers false drops the report.
     */
    public void a(t0 filter) {
        filters.add(filter);
    }

    public static void a(String user) {
        if (client != null) {
            client.user = user;
        }
    }

    public static void b(String context) {
        if (client != null) {
            client.context = context;
        }
    }

    public static void a(Throwable throwable, Severity severity) {
        a(Thread.currentThread(), throwable, severity);
    }

    static void a(Thread thread, Throwable throwable, Severity severity) {
        h current = client;
        if (current != null) {
            current.notify(thread, throwable, severity);
        }
    }

    private void notify(Thread thread, Throwable throwable, Severity severity) {
        for (t0 filter : filters) {
            if (!filter.a(thread, throwable)) {
                return;
            }
        }
        SENT.add(throwable);
        Log.w("CrashReport", String.format("[%s] %s user=%s context=%s: %s",
                apiKey, severity, user, context, throwable));
    }

    /**
     * The reports that passed the filters, oldest first.
     */
    public static List<Throwable> sent() {
        return SENT;
    }
}
