/*
 * Request for one placement, identified by its pid.
 */
package com.galdenix.android.creative;

public class CreativeRequest {

    private final String pid;

    public CreativeRequest(String pid) {
        this.pid = pid;
    }

    /**
     * The placement id.
     */
    public String pid() {
        return pid;
    }
}
