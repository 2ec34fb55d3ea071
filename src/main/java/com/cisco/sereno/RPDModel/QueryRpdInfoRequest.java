/*
 * Request body naming the RPD whose device info is asked for.
 */
package com.cisco.sereno.RPDModel;

public class QueryRpdInfoRequest {

    private String macAddress;

    public QueryRpdInfoRequest(String macAddress) {
        this.macAddress = macAddress;
    }
}
