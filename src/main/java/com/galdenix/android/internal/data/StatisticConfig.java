/*
 * Statistic settings with no setters, so values can only arrive by reflection: data configs for
 * three kinds of data, a size per upload, a schedule interval, an app id and a token.
 */
package com.galdenix.android.internal.data;

/**
 * Statistic settings. Each getter with an argument returns it when the config has no value; a
 * missing data type config reads as an empty one.
 */
public class StatisticConfig {

    private DataConfig evBusinessData;

    private DataConfig evProductData;

    private DataConfig pkgData;

    private Integer maxSizePerUpload;

    private Long scheduleInterval;

    private String appId;

    private String token;

    /**
     * When the field is unset, every call builds a new empty DataConfig, so changes made to the
     * returned object are lost.
     */
    public DataConfig getEvBusinessDataConfig() {
        return evBusinessData != null ? evBusinessData : new DataConfig();
    }

    public DataConfig getEvProductDataConfig() {
        return evProductData != null ? evProductData : new DataConfig();
    }

    public DataConfig getPkgDataConfig() {
        return pkgData != null ? pkgData : new DataConfig();
    }

    /**
     * Boxed so that null means unset; a configured 0 is returned as it is and does not fall back
     * to defValue.
     */
    public Integer getMaxSizePerUpload(Integer defValue) {
        return maxSizePerUpload != null ? maxSizePerUpload : defValue;
    }

    public Long getScheduleInterval(Long defValue) {
        return scheduleInterval != null ? scheduleInterval : defValue;
    }

    public String getAppId(String defValue) {
        return appId != null ? appId : defValue;
    }

    public String getToken(String defValue) {
        return token != null ? token : defValue;
    }
}
