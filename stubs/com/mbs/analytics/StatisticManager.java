/*
 * Stand-in for the maker's analytics service client: it keeps what is pegged per registered data
 * type and logs it; it uploads nothing.
 */
package com.mbs.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.mbs.analytics.impl.EventData;
import com.mbs.analytics.model.BusinessModel;
import com.mbs.base.component.ComponentHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatisticManager {

    private static final StatisticManager INSTANCE = new StatisticManager();

    private final Map<String, List<EventData>> pegged = new ConcurrentHashMap<>();

    private final Map<String, Class<?>> types = new ConcurrentHashMap<>();

    private volatile StatisticManagerConfig config;

    private StatisticManager() {
        register(BusinessModel.class.getName(), BusinessModel.class);
    }

    public static StatisticManager getInstance() {
        return INSTANCE;
    }

    public void register(String name, Class<?> type) {
        types.put(name, type);
        if (!pegged.containsKey(name)) {
            pegged.put(name, new CopyOnWriteArrayList<EventData>());
        }
    }

    public void peg(String name, EventData data) {
        List<EventData> events = pegged.get(name);
        if (events == null) {
            throw new IllegalStateException("data type not registered: " + name);
        }
        events.add(data);
        Log.d("Statistic", name + " " + data.subModel + "/" + data.name + " " + data);
    }

    /**
     * Pegs the host app's package name and version under the package data type.
     */
    public void pegPkgInfo() throws Exception {
        Context context = ComponentHolder.getContext();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        EventData data = new EventData("pkg", "info");
        data.put("package", info.packageName);
        data.put("version", String.valueOf(info.versionName));
        peg(BusinessModel.class.getName(), data);
    }

    public void refreshConfig(StatisticManagerConfig config) {
        this.config = config;
        Log.d("Statistic", "config for " + config.appKey + " at " + config.hostUrl);
    }

    public StatisticManagerConfig getConfig() {
        return config;
    }

    /**
     * What was pegged under a data type, oldest first; empty when the type is not registered.
     */
    public List<EventData> getPegged(String name) {
        List<EventData> events = pegged.get(name);
        return events == null ? Collections.<EventData>emptyList() : new ArrayList<>(events);
    }
}
