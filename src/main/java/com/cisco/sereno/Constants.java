/*
 * Holds result codes, 0 for success and 1 for failure, plus intent keys made by appending suffixes
 * to a fixed package prefix.
 */
package com.cisco.sereno;

/**
 * Defines app-wide constants
 */
public class Constants {

    static public final int SUCCESS_RESULT = 0;
    static public final int FAILURE_RESULT = 1;

    static public final String PACKAGE_NAME = "com.google.android.gms.location";

    static public final String RECEIVER = PACKAGE_NAME + ".RECEIVER";

    static public final String RESULT_DATA_KEY = PACKAGE_NAME +
            ".RESULT_DATA_KEY";

    static public final String LOCATION_DATA_EXTRA = PACKAGE_NAME +
            ".LOCATION_DATA_EXTRA";
}
