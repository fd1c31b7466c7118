/*
 * Stand-in for the maker's analytics upload settings.
 */
package com.mbs.analytics;

import java.util.HashMap;
import java.util.Map;

public class StatisticManagerConfig {

    public final String appKey;
    public final Integer maxSizePerUpload;
    public final Long scheduleInterval;
    public final String deviceId;
    public final String hostUrl;
    public final String appId;
    public final String token;
    public final Map<String, StatisticConfigBuilder> dataConfigs;

    private StatisticManagerConfig(Builder builder) {
        appKey = builder.appKey;
        maxSizePerUpload = builder.maxSizePerUpload;
        scheduleInterval = builder.scheduleInterval;
        deviceId = builder.deviceId;
        hostUrl = builder.hostUrl;
        appId = builder.appId;
        token = builder.token;
        dataConfigs = new HashMap<>(builder.dataConfigs);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private String appKey;
        private Integer maxSizePerUpload;
        private Long scheduleInterval;
        private String deviceId;
        private String hostUrl;
        private String appId;
        private String token;
        private final Map<String, StatisticConfigBuilder> dataConfigs = new HashMap<>();

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder maxSizePerUpload(Integer maxSizePerUpload) {
            this.maxSizePerUpload = maxSizePerUpload;
            return this;
        }

        public Builder dataConfig(String name, StatisticConfigBuilder config) {
            dataConfigs.put(name, config);
            return this;
        }

        public Builder scheduleInterval(Long scheduleInterval) {
            this.scheduleInterval = scheduleInterval;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder hostUrl(String hostUrl) {
            this.hostUrl = hostUrl;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public StatisticManagerConfig build() {
            return new StatisticManagerConfig(this);
        }
    }
}
