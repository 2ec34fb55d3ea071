package com.cisco.sereno.RPDModel;

/**
 * One state change of an RPD. The state field is not annotated with RpdState.State, so lint does
 * not check it against the names listed below. RpdState.summary maps any unlisted string to
 * critical.
 */
public class RpdHistory {
    /**
     * "Defined",
     * "Inventory",
     * "Installed",
     * "Configured",
     * "DeletePending",
     * "GcpUp",
     * "Online",
     * "Offline",
     * "ResourceAllocationError",
     * "ConfigurationError",
     * "ConfigReadError",
     * "ConfigNotFound",
     * "ConfigPushError",
     * "GcpRedirectStarted",
     * "GcpRedirected",
     * "GcpRedirectError",
     * "RouterVersionIncompatible"
     */

    private String state;
    private long stateChangeTimestamp;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public long getStateChangeTimestamp() {
        return stateChangeTimestamp;
    }

    public void setStateChangeTimestamp(long stateChangeTimestamp) {
        this.stateChangeTimestamp = stateChangeTimestamp;
    }

}
