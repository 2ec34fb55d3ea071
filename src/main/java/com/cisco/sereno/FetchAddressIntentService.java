/*
 * Runs on the IntentService worker thread. It reads the ResultReceiver and the Location from the
 * extras and asks the platform Geocoder for at most one address at that point. It then sends back
 * either the address lines joined by ", " with SUCCESS_RESULT, or a message with FAILURE_RESULT.
 */
package com.cisco.sereno;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of the location it is given and sends it, or an error message, back
 * through the receiver under Constants.RESULT_DATA_KEY.
 */
public class FetchAddressIntentService extends IntentService {

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(Constants.RECEIVER);
        Location location = intent.getParcelableExtra(Constants.LOCATION_DATA_EXTRA);
        // The result starts as a failure; only a found address changes it.
        int resultCode = Constants.FAILURE_RESULT;
        String message;
        try {
            List<Address> addresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                message = "No address found";
            } else {
                Address address = addresses.get(0);
                List<String> lines = new ArrayList<>();
                // The max index is inclusive, hence <=. Example: an address with only "1 Lake
                // Drive" at index 0 gives max 0 and the message "1 Lake Drive".
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    lines.add(address.getAddressLine(i));
                }
                message = String.join(", ", lines);
                resultCode = Constants.SUCCESS_RESULT;
            }
        } catch (IOException | IllegalArgumentException e) {
            // Geocoder throws IOException when the lookup cannot be done and
            // IllegalArgumentException for out-of-range coordinates; both become a failure
            // message.
            message = "Address lookup failed: " + e.getMessage();
        }
        Bundle bundle = new Bundle();
        bundle.putString(Constants.RESULT_DATA_KEY, message);
        // Each intent gets one answer, whichever branch set the message.
        receiver.send(resultCode, bundle);
    }
}
