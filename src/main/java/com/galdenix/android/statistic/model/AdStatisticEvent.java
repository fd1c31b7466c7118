/*
 * StatisticEvent variant for ad events. Its fluent setters write pid, offerId and tid into the
 * inherited params and return the AdStatisticEvent itself, so a chain like
 * create(...).setPid(...).setOfferId(...) fills one EventData before send.
 */
package com.galdenix.android.statistic.model;

public class AdStatisticEvent extends StatisticEvent {

    public AdStatisticEvent(String level, String subModel, String name) {
        super(level, subModel, name);
    }

    public static AdStatisticEvent create(String level, String subModel, String name) {
        return new AdStatisticEvent(level, subModel, name);
    }

    public AdStatisticEvent setPid(String pid) {
        params.put("pid", pid);
        return this;
    }

    public AdStatisticEvent setOfferId(String offerId) {
        params.put("offerId", offerId);
        return this;
    }

    public AdStatisticEvent setTid(String tid) {
        params.put("tid", tid);
        return this;
    }
}
