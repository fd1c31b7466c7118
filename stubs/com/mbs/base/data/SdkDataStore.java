/*
 * Stand-in for the maker's com.mbs.base SDK data store: the app key (tdPid) kept for every process.
 */
package com.mbs.base.data;

import com.mbs.base.component.ComponentHolder;

public final class SdkDataStore {

    private static final String KEY_TD_PID = "td_pid";

    private static final SdkDataStore INSTANCE = new SdkDataStore();

    public static SdkDataStore getInstance() {
        return INSTANCE;
    }

    private KeyValueStore store() {
        return new KeyValueStore(ComponentHolder.getContext(), "mbs_sdk_data");
    }

    public void setTdPid(String tdPid) {
        store().put(KEY_TD_PID, tdPid);
    }

    public String getTdPid() {
        return store().getString(KEY_TD_PID, null);
    }
}
