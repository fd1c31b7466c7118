/*
 * Static entry points that turn SDK, ad, WebView and hybrid occurrences into StatisticEvent or
 * AdStatisticEvent objects and send them through StatisticManager. Also provides the exception
 * reporting the rest of the SDK calls. WebView load timing works through pendingStarts: markStart
 * records a start time per URL, and the next reportWebView for that URL consumes it and adds the
 * elapsed milliseconds. Direct StatisticManager calls are wrapped so their exceptions go to
 * logException instead of reaching callers.
 */
package com.galdenix.android.statistic;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bugsnag.android.Severity;
import com.bugsnag.android.h;
import com.mbs.analytics.StatisticManager;
import com.mbs.analytics.StatisticManagerConfig;
import com.mbs.base.TDLog;
import com.mbs.base.util.UrlUtils;
import com.mbs.hybrid.HybridEvent;
import com.galdenix.android.GaldeNixException;
import com.galdenix.android.internal.data.model.Offer;
import com.galdenix.android.statistic.model.AdStatisticEvent;
import com.galdenix.android.statistic.model.StatisticEvent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StatisticReporter {

    /**
     * Start times in milliseconds, keyed by the exact URL string. An entry lives from markStart
     * until a reportWebView with the same string removes it, so a URL reported without a prior
     * markStart gets no duration.
     */
    private final static Map<String, Long> pendingStarts = new ConcurrentHashMap<>();

    public static void refreshConfig(final StatisticManagerConfig config) {
        try {
            StatisticManager.getInstance().refreshConfig(config);
        } catch (Exception e) {
            StatisticReporter.logException(e);
        }
    }

    public static void pegPkgInfo() {
        try {
            StatisticManager.getInstance().pegPkgInfo();
        } catch (Exception e) {
            StatisticReporter.logException(e);
        }
    }

    public static void reportPageView() {
        StatisticEvent
                .create("EVENT_LEVEL_CORE", "sdk", "pv")
                .send();
    }

    public static void reportHost(String code, String msg) {
        StatisticEvent
                .create("EVENT_LEVEL_COMMON", "sdk", "getHost")
                .putCode(code)
                .putMessage(msg)
                .send();
    }

    public static void reportConfig(String code, String msg) {
        StatisticEvent
                .create("EVENT_LEVEL_COMMON", "sdk", "getConfig")
                .putCode(code)
                .putMessage(msg)
                .send();
    }

    /**
     * A null exception marks success with code "0". Otherwise the exception's numeric code, as a
     * string, and its message are attached.
     */
    public static void reportAdLoaded(String pid, @Nullable GaldeNixException e) {
        AdStatisticEvent statisticEvent = AdStatisticEvent
                .create("EVENT_LEVEL_BUSINESS", "ad", "adLoaded")
                .setPid(pid);

        if (e != null) {
            statisticEvent.putCode(String.valueOf(e.getCode())).putMessage(e.getMessage());
        } else {
            statisticEvent.putCode("0");
        }

        statisticEvent.send();
    }

    /**
     * offer must not be null, because its offer id and tid are read while the event is built,
     * before anything is sent.
     */
    public static void reportAdShowed(String pid, Offer offer, @Nullable GaldeNixException e) {
        AdStatisticEvent statisticEvent = AdStatisticEvent
                .create("EVENT_LEVEL_BUSINESS", "ad", "adShowed")
                .setPid(pid)
                .setOfferId(offer.getOfferId())
                .setTid(offer.getTid());

        if (e != null) {
            statisticEvent.putCode(String.valueOf(e.getCode())).putMessage(e.getMessage());
        } else {
            statisticEvent.putCode("0");
        }

        statisticEvent.send();
    }

    public static void reportAdClicked(String pid, Offer offer) {
        AdStatisticEvent
                .create("EVENT_LEVEL_BUSINESS", "ad", "adClicked")
                .setPid(pid)
                .setOfferId(offer.getOfferId())
                .setTid(offer.getTid())
                .send();
    }

    public static void reportWebView(boolean isFore, String url, String code, String msg, String name) {
        // Holds at most the two entries duration and url, hence the initial capacity of 2.
        Map<String, String> extraInfo = new HashMap<>(2);

        // remove both reads and clears the start, so a second report for the same URL carries no
        // duration. Example: markStart at 1000 ms and reportWebView at 1750 ms gives duration
        // "750".
        Long taskStartTime = url == null ? null : pendingStarts.remove(url);
        if (taskStartTime != null) {
            long taskEndTime = System.currentTimeMillis();
            long duration = taskEndTime - taskStartTime;
            extraInfo.put("duration", String.valueOf(duration));
        }

        try {
            // The normalized URL is stored percent-encoded as UTF-8. If normalizing or encoding
            // throws, for instance when encode receives null, the raw url is stored instead.
            String encodeUrl = URLEncoder.encode(UrlUtils.normalize(url), "UTF-8");
            extraInfo.put("url", encodeUrl);
        } catch (Exception ignore) {
            extraInfo.put("url", url);
        }

        String level;
        // Foreground WebView events go out at business level and background ones at common level,
        // which changes the event class chosen in StatisticEvent.send.
        if (isFore) {
            level = "EVENT_LEVEL_BUSINESS";
        } else {
            level = "EVENT_LEVEL_COMMON";
        }
        StatisticEvent
                .create(level, "webView", name)
                .putCode(code)
                .putMessage(msg)
                .putParams(extraInfo)
                .send();
    }

    public static void reportHybridEvent(HybridEvent event) {
        StatisticEvent
                .create("EVENT_LEVEL_COMMON", "hybrid", event.getName())
                .putCode(String.valueOf(event.getCode()))
                .send();
    }

    /**
     * Writes the exception to the log first and then passes it to h.a with WARNING severity. A
     * failure inside h.a is logged as a warning and not rethrown.
     */
    public static void logException(Exception e) {
        TDLog.e(e.toString());
        try {
            h.a(e, Severity.WARNING);
        } catch (Exception e2) {
            TDLog.w(e2.getMessage());
        }
    }

    /**
     * Null or empty URLs are ignored. An older start for the same URL is replaced, so the duration
     * is always measured from the latest markStart.
     */
    public synchronized static void markStart(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        pendingStarts.remove(url);
        pendingStarts.put(url, System.currentTimeMillis());
    }

}
