/*
 * Holds the error message a server answer carries, read for toasts.
 */
package com.cisco.sereno.RPDModel;

public class Error {
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
