/*
 * Push settings with no setters or constructor, so the flag stays false and the strings stay null
 * unless something fills them by reflection.
 */
package com.galdenix.android.internal.data;

public class PushConfig {

    private boolean pushEnabled;

    private String appId;

    private String clientKey;

    private String host;

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public String getAppId() {
        return appId;
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getHost() {
        return host;
    }
}
