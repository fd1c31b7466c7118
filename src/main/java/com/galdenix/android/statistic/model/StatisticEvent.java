/*
 * Builds one analytics event. The constructor fixes the level and creates an EventData named by
 * subModel and name. The put methods add entries and return this for chaining. send maps the level
 * to an event class name and hands it with the data to StatisticManager.peg.
 */
package com.galdenix.android.statistic.model;

import com.mbs.analytics.StatisticManager;
import com.mbs.analytics.impl.EventData;
import com.galdenix.android.statistic.StatisticReporter;

import java.util.Map;

public class StatisticEvent {

    private String level;
    /**
     * Subclasses such as AdStatisticEvent write their own keys straight into this object.
     */
    public EventData params;

    public StatisticEvent(String level, String subModel, String name) {
        this.level = level;
        this.params = new EventData(subModel, name);
    }

    public static StatisticEvent create(String level, String subModel, String name) {
        return new StatisticEvent(level, subModel, name);
    }

    public StatisticEvent putCode(String code) {
        params.put("code", code);
        return this;
    }

    public StatisticEvent putMessage(String msg) {
        params.put("msg", msg);
        return this;
    }

    public StatisticEvent putParams(Map<String, String> map) {
        params.putAll(map);
        return this;
    }

    public StatisticEvent send() {
        // An event with a null level is never passed to StatisticManager.
        if (level == null) {
            return this;
        }

        String eventClassName;
        // Unknown levels use the same class as EVENT_LEVEL_COMMON. Only business level also marks
        // the data with setBusiness(true).
        switch (level) {
            case "EVENT_LEVEL_CORE":
                eventClassName = EVBData.class.getName();
                break;
            case "EVENT_LEVEL_COMMON":
                eventClassName = EVProductData.class.getName();
                break;
            case "EVENT_LEVEL_BUSINESS":
                eventClassName = EVBusinessData.class.getName();
                this.params.setBusiness(true);
                break;
            default:
                eventClassName = EVProductData.class.getName();
                break;
        }
        // A failure in peg is reported through StatisticReporter.logException and not thrown. send
        // returns this either way.
        try {
            StatisticManager.getInstance().peg(eventClassName, params);
        } catch (Exception e) {
            StatisticReporter.logException(e);
        }

        return this;
    }
}
