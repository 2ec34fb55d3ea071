/*
 * Fields shared by server answers: status, the RPD's MAC and name, and an optional error object
 * with a message.
 */
package com.cisco.sereno.RPDModel;

public class RPDResponse {
    private String status;
    private String macAddress;
    private String name;
    private Error error;

    @Status.STATUS
    public String getStatus() {
        return status;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getName() {
        return name;
    }

    public Error getError() {
        return error;
    }
}
