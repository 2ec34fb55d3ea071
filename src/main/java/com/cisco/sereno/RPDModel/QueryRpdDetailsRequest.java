/*
 * Request body naming the RPD whose details the server returns.
 */
package com.cisco.sereno.RPDModel;

public class QueryRpdDetailsRequest {

    private String macAddress;

    public QueryRpdDetailsRequest(String macAddress) {
        this.macAddress = macAddress;
    }
}
