/*
 * Holds a status string, a list of RPD records and an error object, each stored and returned
 * unchanged with no null defaults.
 */
package com.cisco.sereno.RPDModel;

import java.util.List;

public class QueryAllRpdDataResponse {
    private String status;
    private List<RPD> rpdData;
    private Error error;

    /**
     * The annotation is checked by lint only; nothing here rejects other strings.
     */
    @Status.STATUS
    public String getStatus() {
        return status;
    }

    public void setStatus(@Status.STATUS String status) {
        this.status = status;
    }

    public List<RPD> getRpdData() {
        return rpdData;
    }

    public void setRpdData(List<RPD> rpdData) {
        this.rpdData = rpdData;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }
}
