/*
 * Stand-in for the maker's com.mbs.base app key provider: the key kept in SdkDataStore.
 */
package com.mbs.base.data;

public final class DefaultAppKeyProvider {

    private static final DefaultAppKeyProvider INSTANCE = new DefaultAppKeyProvider();

    public static DefaultAppKeyProvider getInstance() {
        return INSTANCE;
    }

    public String getAppKey() {
        return SdkDataStore.getInstance().getTdPid();
    }
}
