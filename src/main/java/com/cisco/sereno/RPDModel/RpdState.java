/*
 * Names the RPD state strings and folds them into four summary levels used for display. summary
 * maps each state to Init, OK, Transition or Critical by exact string match. Anything it does not
 * list, including unknown or misspelled strings, falls to Critical.
 */
package com.cisco.sereno.RPDModel;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RpdState {

    public static final String Defined = "Defined";
    public static final String Inventory = "Inventory";
    public static final String Installed = "Installed";
    public static final String Configured = "Configured";
    public static final String DeletePending = "DeletePending";
    public static final String GcpUp = "GcpUp";
    public static final String Online = "Online";
    public static final String Offline = "Offline";
    public static final String ResourceAllocationError = "ResourceAllocationError";
    public static final String ConfigurationError = "ConfigurationError";
    public static final String ConfigReadError = "ConfigReadError";
    public static final String ConfigNotFound = "ConfigNotFound";
    public static final String ConfigPushError = "ConfigPushError";
    public static final String GcpRedirectStarted = "GcpRedirectStarted";
    public static final String GcpRedirected = "GcpRedirected";
    public static final String GcpRedirectError = "GcpRedirectError";
    public static final String RouterVersionIncompatible = "RouterVersionIncompatible";


    public static final String SUMMARY_INIT = "Init";
    public static final String SUMMARY_OK = "OK";
    public static final String SUMMARY_TRANSITION = "Transition";
    public static final String SUMMARY_CRITICAL = "Critical";

    /**
     * With source retention only lint checks callers against this list; at run time summary may
     * receive any string.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({Defined, Inventory, Installed, Configured, DeletePending, GcpUp, Online, Offline, ResourceAllocationError,
            ConfigurationError, ConfigReadError, ConfigNotFound, ConfigPushError, GcpRedirectStarted, GcpRedirected,
            GcpRedirectError, RouterVersionIncompatible})
    public @interface State {
    }

    // A null state is reported as critical.
    public static String summary(@State String state) {
        String summaryState = SUMMARY_CRITICAL;
        // Guards the switch, which would throw NullPointerException on a null string.
        if (state != null) {
            // String cases compare with equals, so case matters: "online" does not match Online
            // and yields Critical.
            switch (state) {
                // The setup and removal steps from Defined through DeletePending all count as
                // Init.
                case Defined:
                    summaryState = SUMMARY_INIT;
                    break;
                case Inventory:
                    summaryState = SUMMARY_INIT;
                    break;
                case Installed:
                    summaryState = SUMMARY_INIT;
                    break;
                case Configured:
                    summaryState = SUMMARY_INIT;
                    break;
                case DeletePending:
                    summaryState = SUMMARY_INIT;
                    break;
                case Online:
                    summaryState = SUMMARY_OK;
                    break;
                // Offline is grouped with the setup states as Init, not with the errors.
                case Offline:
                    summaryState = SUMMARY_INIT;
                    break;
                // GCP handshake and redirect progress counts as Transition, but GcpRedirectError
                // is not listed and falls to the default.
                case GcpUp:
                    summaryState = SUMMARY_TRANSITION;
                    break;
                case GcpRedirectStarted:
                    summaryState = SUMMARY_TRANSITION;
                    break;
                case GcpRedirected:
                    summaryState = SUMMARY_TRANSITION;
                    break;
                // Covers the error states, RouterVersionIncompatible and any unlisted string; e.g.
                // summary("ConfigPushError") returns Critical.
                default:
                    summaryState = SUMMARY_CRITICAL;
                    break;
            }
        }
        return summaryState;
    }
}
