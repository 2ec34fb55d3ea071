/*
 * Defines the two status strings and an annotation limiting status values to them.
 */
package com.cisco.sereno.RPDModel;

import android.support.annotation.StringDef;

public class Status {
    public static final String SUCCESS = "Success";
    public static final String FAILURE = "Failure";

    @StringDef({SUCCESS, FAILURE})
    public @interface STATUS {
    }
}
