/*
 * Picks drawable resources for an RPD state by first reducing it with RpdState.summary to Init,
 * OK, Transition or Critical. Both methods start from the critical image and replace it only for
 * the other three levels, so null and unknown states get the critical or red drawable.
 */
package com.cisco.sereno.Utils;

import com.cisco.sereno.R;
import com.cisco.sereno.RPDModel.RpdState;

public class ResourcesUtil {
    public static int stateDrawable(String state) {
        int stateResources = R.drawable.critical;
        String summaryState = RpdState.summary(state);
        switch (summaryState) {
            case RpdState.SUMMARY_INIT:
                stateResources = R.drawable.init;
                break;
            case RpdState.SUMMARY_OK:
                stateResources = R.drawable.check;
                break;
            case RpdState.SUMMARY_TRANSITION:
                stateResources = R.drawable.transition;
                break;
            default:
        }
        return stateResources;
    }

    /**
     * Same mapping as stateDrawable, but for location markers: grey for Init, green for OK, blue
     * for Transition, red otherwise.
     */
    public static int locationDrawable(String state) {
        int locationResources = R.drawable.location_red;
        String summaryState = RpdState.summary(state);
        switch (summaryState) {
            case RpdState.SUMMARY_INIT:
                locationResources = R.drawable.location_grey;
                break;
            case RpdState.SUMMARY_OK:
                locationResources = R.drawable.location_green;
                break;
            case RpdState.SUMMARY_TRANSITION:
                locationResources = R.drawable.location_blue;
                break;
            default:
        }
        return locationResources;
    }
}
