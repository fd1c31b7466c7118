/*
 * Process-wide holder of the SDK config. It starts from the copy kept in the "galdenix_config"
 * store, and refreshConfigs fetches config.json through DataManager and keeps the result both in
 * memory and in the store. The getters read the current config and fall back to defaults when
 * there is none.
 */
package com.galdenix.android.internal.data;

import android.content.Context;

import com.galdenix.android.DataActionCallback;
import com.galdenix.android.statistic.StatisticReporter;
import com.galdenix.android.utils.CacheStore;
import com.mbs.base.data.KeyValueStore;

/**
 * Fetches the SDK's config from the server and keeps the last one. A refresh that is not forced
 * is answered by the kept config when there is one.
 */
public class ConfigController {

    private static final String KEY_CONFIG = "config";

    private static volatile ConfigController instance;

    private final CacheStore cacheStore;

    /**
     * null until a config is kept or fetched.
     */
    private volatile ConfigStore config;

    private ConfigController(Context context) {
        cacheStore = new CacheStore(new KeyValueStore(context, "galdenix_config"));
        // When there is no kept copy, config stays null, so the first refresh that is not forced
        // goes to the server.
        config = cacheStore.getOrDefaultClass(KEY_CONFIG, null, ConfigStore.class);
    }

    /**
     * Each init builds a new instance; getInstance returns null before the first one.
     */
    public static void init(Context context) {
        instance = new ConfigController(context);
    }

    public static ConfigController getInstance() {
        return instance;
    }

    public void refreshConfigs(boolean force) {
        refreshConfigs(force, null);
    }

    public void refreshConfigs(boolean force, final DataActionCallback<ConfigStore> callback) {
        // Reading the volatile field once keeps the check and the answer on the same config.
        ConfigStore kept = config;
        if (!force && kept != null) {
            if (callback != null) {
                // The kept config is answered at once on the caller's thread, while a fetch
                // answers later on the main thread.
                callback.onSucceed(kept);
            }
            return;
        }
        DataManager.getInstance().fetchJson("config.json", ConfigStore.class, new DataActionCallback<ConfigStore>() {
            @Override
            public void onSucceed(ConfigStore store) {
                // The new config is in memory and in the store before the callback hears of it.
                config = store;
                cacheStore.put(KEY_CONFIG, store);
                StatisticReporter.reportConfig("0", null);
                if (callback != null) {
                    callback.onSucceed(store);
                }
            }

            @Override
            public void onFailed(Exception ex) {
                // A failed fetch keeps the previous config.
                StatisticReporter.reportConfig("-1", ex.getMessage());
                if (callback != null) {
                    callback.onFailed(ex);
                }
            }
        });
    }

    private ConfigStore current() {
        ConfigStore current = config;
        // With no config at all, an empty ConfigStore gives false flags and null strings.
        return current != null ? current : new ConfigStore();
    }

    public PushConfig getPushConfig() {
        PushConfig push = current().push;
        return push != null ? push : new PushConfig();
    }

    public StatisticConfig getStatisticConfig() {
        StatisticConfig statistic = current().statistic;
        return statistic != null ? statistic : new StatisticConfig();
    }

    public String getBugsCollectedAppId() {
        return current().bugsCollectedAppId;
    }

    public boolean isPkgInfoEnabled() {
        return current().pkgInfoEnabled;
    }

    public String getHostUrl() {
        return current().hostUrl;
    }

    public boolean isOpenWithSystemBrowser() {
        return current().openWithSystemBrowser;
    }
}
