/*
 * Stand-in for the maker's analytics settings of one data type; null leaves the service default.
 */
package com.mbs.analytics;

public class StatisticConfigBuilder {

    public Integer cacheCount;
    public Long uploadInterval;
    public Integer uploadStrategy;

    public static StatisticConfigBuilder newBuilder() {
        return new StatisticConfigBuilder();
    }

    public StatisticConfigBuilder cacheCount(Integer cacheCount) {
        this.cacheCount = cacheCount;
        return this;
    }

    public StatisticConfigBuilder uploadInterval(Long uploadInterval) {
        this.uploadInterval = uploadInterval;
        return this;
    }

    public StatisticConfigBuilder uploadStrategy(Integer uploadStrategy) {
        this.uploadStrategy = uploadStrategy;
        return this;
    }

    public StatisticConfigBuilder build() {
        return this;
    }
}
