// Stand-in for Google Play services' fused location client: answers with a finished task holding the last GPS fix.
package com.google.android.gms.location;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FusedLocationProviderClient {

    private final Activity activity;

    FusedLocationProviderClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(LocationServices.lastKnownLocation(activity));
    }
}
