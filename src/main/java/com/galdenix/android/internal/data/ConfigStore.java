/*
 * Package-private fields that the parsed values of config.json fill; a missing value stays false
 * or null.
 */
package com.galdenix.android.internal.data;

/**
 * The SDK's config as the server gives it; ConfigController keeps it through a CacheStore.
 */
public class ConfigStore {

    boolean openWithSystemBrowser;

    boolean pkgInfoEnabled;

    String hostUrl;

    String bugsCollectedAppId;

    PushConfig push;

    StatisticConfig statistic;
}
