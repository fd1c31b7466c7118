/*
 * Startup task that sets up analytics. attach registers three event data classes with the
 * StatisticManager singleton. start applies the upload configuration, reports package info if the
 * config enables it, and then reports a page view. configureStatistics builds one cache, interval
 * and strategy config each for business, product and BusinessModel data. It then combines them
 * with the app key, device id, host URL and credentials into a manager config handed to
 * StatisticReporter.refreshConfig.
 */
package com.galdenix.android.internal;

import android.content.Context;

import com.mbs.analytics.StatisticConfigBuilder;
import com.mbs.analytics.StatisticManager;
import com.mbs.analytics.StatisticManagerConfig;
import com.mbs.analytics.model.BusinessModel;
import com.mbs.base.util.DeviceInfo;
import com.galdenix.android.internal.data.ConfigController;
import com.galdenix.android.internal.data.DataConfig;
import com.galdenix.android.internal.data.StatisticConfig;
import com.galdenix.android.statistic.StatisticReporter;
import com.galdenix.android.statistic.model.EVBData;
import com.galdenix.android.statistic.model.EVBusinessData;
import com.galdenix.android.statistic.model.EVProductData;

public class StatisticStartup implements StartupTask {

    private final String appKey;
    /**
     * Starts as an empty builder and is replaced on every configureStatistics call; only the
     * rebuilt builder is built and applied.
     */
    private StatisticManagerConfig.Builder statisticConfig;

    public StatisticStartup(String appKey) {
        this.appKey = appKey;
        statisticConfig = StatisticManagerConfig.newBuilder();
    }

    @Override
    public void attach(Context context) {
        StatisticManager manager = StatisticManager.getInstance();
        // Each class is registered under its own fully qualified name, the same key form the data
        // configs below use.
        manager.register(EVProductData.class.getName(), EVProductData.class);
        manager.register(EVBusinessData.class.getName(), EVBusinessData.class);
        manager.register(EVBData.class.getName(), EVBData.class);
    }

    @Override
    public void start() {
        // Configuration is applied before either report is issued.
        configureStatistics();
        if (ConfigController.getInstance().isPkgInfoEnabled()) {
            StatisticReporter.pegPkgInfo();
        }
        StatisticReporter.reportPageView();
    }

    public void configureStatistics() {
        StatisticConfig config = ConfigController.getInstance().getStatisticConfig();

        // Every DataConfig getter below is passed null, for each of the three data types.
        DataConfig evBusinessDataConfig = config.getEvBusinessDataConfig();

        StatisticConfigBuilder evBusConfig = StatisticConfigBuilder.newBuilder()
                .cacheCount(evBusinessDataConfig.getCacheCount(null))
                .uploadInterval(evBusinessDataConfig.getUploadInterval(null))
                .uploadStrategy(evBusinessDataConfig.getUploadStrategy(null))
                .build();

        DataConfig evProductDataConfig = config.getEvProductDataConfig();
        StatisticConfigBuilder evProdConfig = StatisticConfigBuilder.newBuilder()
                .cacheCount(evProductDataConfig.getCacheCount(null))
                .uploadInterval(evProductDataConfig.getUploadInterval(null))
                .uploadStrategy(evProductDataConfig.getUploadStrategy(null))
                .build();

        // The BusinessModel entry takes its cache and upload settings from the package data
        // section of the config.
        DataConfig pkgDataConfig = config.getPkgDataConfig();

        StatisticConfigBuilder businessModelConfig = StatisticConfigBuilder.newBuilder()
                .cacheCount(pkgDataConfig.getCacheCount(null))
                .uploadInterval(pkgDataConfig.getUploadInterval(null))
                .uploadStrategy(pkgDataConfig.getUploadStrategy(null))
                .build();

        statisticConfig = StatisticManagerConfig.newBuilder()
                .appKey(appKey)
                .maxSizePerUpload(config.getMaxSizePerUpload(null))
                .dataConfig(EVBusinessData.class.getName(), evBusConfig)
                .dataConfig(EVProductData.class.getName(), evProdConfig)
                .dataConfig(BusinessModel.class.getName(), businessModelConfig)
                .scheduleInterval(config.getScheduleInterval(null))
                .deviceId(DeviceInfo.getDeviceId())
                .hostUrl(ConfigController.getInstance().getHostUrl())
                .appId(config.getAppId("YOUR_STATISTIC_APP_ID"))
                .token(config.getToken("YOUR_STATISTIC_TOKEN"));

        // Builds the manager config once and hands it over; calling configureStatistics again
        // rebuilds everything from the current config.
        StatisticReporter.refreshConfig(statisticConfig.build());
    }
}
