/*
 * Stand-in for the maker's analytics event: its parameters, sub-model and name.
 */
package com.mbs.analytics.impl;

import java.util.HashMap;

public class EventData extends HashMap<String, String> {

    public final String subModel;

    public final String name;

    private boolean business;

    public EventData(String subModel, String name) {
        this.subModel = subModel;
        this.name = name;
    }

    public void setBusiness(boolean business) {
        this.business = business;
    }

    public boolean isBusiness() {
        return business;
    }
}
