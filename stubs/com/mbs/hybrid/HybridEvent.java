/*
 * Stand-in for the maker's hybrid library: an event of the hybrid runtime, named and coded.
 */
package com.mbs.hybrid;

public class HybridEvent {

    private final String name;

    private final int code;

    public HybridEvent(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }
}
