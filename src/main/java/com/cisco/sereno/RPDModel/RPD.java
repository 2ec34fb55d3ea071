package com.cisco.sereno.RPDModel;

import java.util.List;

/**
 * One RPD as the server sends it. The UI getters return "-" for an unset value, so display code
 * needs no null check. The natural order is by name, ignoring case, then by MAC address.
 */
public class RPD implements Comparable<RPD> {

    private String macAddress;
    private String name;
    private String state;
    private GpsLocation gpsLocation;
    private List<RpdHistory> stateHistory;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddressUI() {
        return macAddress == null ? "-" : macAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameUI() {
        return name == null ? "-" : name;
    }

    @RpdState.State
    public String getState() {
        return state;
    }

    public GpsLocation getGpsLocation() {
        return gpsLocation;
    }

    public void setGpsLocation(GpsLocation gpsLocation) {
        this.gpsLocation = gpsLocation;
    }

    public List<RpdHistory> getStateHistory() {
        return stateHistory;
    }

    @Override
    public int compareTo(RPD other) {
        int byName = getNameUI().compareToIgnoreCase(other.getNameUI());
        return byName != 0 ? byName : getMacAddressUI().compareToIgnoreCase(other.getMacAddressUI());
    }

    @Override
    public String toString() {
        return getNameUI();
    }
}
