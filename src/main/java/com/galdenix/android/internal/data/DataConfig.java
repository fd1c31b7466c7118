/*
 * Optional upload settings per data type, held as boxed values so that a missing one is null. With
 * no count set, getCacheCount(50) returns 50.
 */
package com.galdenix.android.internal.data;

/**
 * Upload settings of one statistic data type. Each getter returns its argument when the config
 * has no value.
 */
public class DataConfig {

    private Integer cacheCount;

    private Long uploadInterval;

    private Integer uploadStrategy;

    public Integer getCacheCount(Integer defValue) {
        return cacheCount != null ? cacheCount : defValue;
    }

    public Long getUploadInterval(Long defValue) {
        return uploadInterval != null ? uploadInterval : defValue;
    }

    public Integer getUploadStrategy(Integer defValue) {
        return uploadStrategy != null ? uploadStrategy : defValue;
    }
}
