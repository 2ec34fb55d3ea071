/*
 * Holds a status string, a list of RPD inventory records and an error object, each stored and
 * returned unchanged with no null defaults.
 */
package com.cisco.sereno.RPDModel;

import java.util.List;

public class QueryRpdInventoryResponse {
    private String status;
    private List<RPD> rpdInventory;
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

    public List<RPD> getRpdInventory() {
        return rpdInventory;
    }

    public void setRpdInventory(List<RPD> rpdInventory) {
        this.rpdInventory = rpdInventory;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }
}
