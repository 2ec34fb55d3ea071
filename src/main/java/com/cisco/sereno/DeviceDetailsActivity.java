/*
 * Shows one RPD by reading the macAddress and name extras, then sending two independent queries
 * through AppDelegate: one for the RPD's details and one for its device info. Each JSON answer is
 * first checked by succeeded, then turned into a model object and handed to the DeviceDetailsTable
 * fragment. Transport errors from either query go to errorResponseHandler, which may end the
 * session. Tapping the table's map button comes back here through onFragmentInteraction, which
 * opens MapsActivity.
 */
package com.cisco.sereno;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cisco.sereno.RPDModel.DeviceInfo;
import com.cisco.sereno.RPDModel.QueryRpdDetailsRequest;
import com.cisco.sereno.RPDModel.QueryRpdInfoRequest;
import com.cisco.sereno.RPDModel.RPD;
import com.cisco.sereno.RPDModel.RPDResponse;
import com.cisco.sereno.RPDModel.Status;
import com.cisco.sereno.Utils.JsonHandler;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

/**
 * One RPD's details and device info, asked from the server for the macAddress extra.
 */
public class DeviceDetailsActivity extends BaseAppCompatActivity implements DeviceDetailsTable.OnFragmentInteractionListener {

    private DeviceDetailsTable mDetailsTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_details);
        String mac = getIntent().getStringExtra("macAddress");
        String name = getIntent().getStringExtra("name");
        // The title falls back to the MAC when no name extra was passed.
        setTitle(name != null ? name : mac);

        mDetailsTable = (DeviceDetailsTable) getFragmentManager().findFragmentById(R.id.deviceDetailsTable);
        AppDelegate appDelegate = AppDelegate.getInstance();
        // The two queries may answer in either order; the table keeps details rows above
        // device-info rows in both cases.
        appDelegate.queryRpdDetails(new QueryRpdDetailsRequest(mac), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (succeeded(response)) {
                    mDetailsTable.showDetails(JsonHandler.convertJSONObjectToObject(RPD.class, response));
                }
            }
        }, errorResponseHandler);
        appDelegate.queryRpdDeviceInfo(new QueryRpdInfoRequest(mac), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (succeeded(response)) {
                    mDetailsTable.showDeviceInfo(JsonHandler.convertJSONObjectToObject(DeviceInfo.class, response));
                }
            }
        }, errorResponseHandler);
    }

    /**
     * A Failure's message is shown, and nothing else happens.
     */
    private boolean succeeded(JSONObject response) {
        // The same answer is parsed twice: here as RPDResponse, only for its status and error,
        // then by the caller as RPD or DeviceInfo.
        RPDResponse rpdResponse = JsonHandler.convertJSONObjectToObject(RPDResponse.class, response);
        if (Status.SUCCESS.equals(rpdResponse.getStatus())) {
            return true;
        }
        // The generic text is used when the answer has no error object or the error has no
        // message.
        String msg = rpdResponse.getError() == null ? null : rpdResponse.getError().getErrorMessage();
        Toast.makeText(getApplicationContext(), msg == null ? "Failed to get response from SmartPHY server!" : msg, Toast.LENGTH_LONG).show();
        return false;
    }

    private Response.ErrorListener errorResponseHandler = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            String msg = error.toString();
            // An auth failure is recognised from the error's string form; the static flag is set
            // before logoutForSecurity is called.
            if (msg.contains("AuthFailureError")) {
                AppDelegate.pwdChanged = true;
                AppDelegate.logoutForSecurity(DeviceDetailsActivity.this);
            } else if (error instanceof NoConnectionError && error.getCause() instanceof SSLHandshakeException) {
                AppDelegate.certChanged = true;
                AppDelegate.logoutForSecurity(DeviceDetailsActivity.this);
            }
            // The raw error text is toasted in every case, including after a logout.
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Opens the map at the device.
     */
    @Override
    public void onFragmentInteraction(RPD rpd) {
        // The table sets this listener only for an RPD with both coordinates, so getGpsLocation is
        // not null here. Coordinates travel as strings, and the server extra is copied from this
        // activity's own intent.
        Intent intent = new Intent(this, MapsActivity.class);
        intent.putExtra("MAC", rpd.getMacAddressUI());
        intent.putExtra("Latitude", String.valueOf(rpd.getGpsLocation().getLatitude()));
        intent.putExtra("Longitude", String.valueOf(rpd.getGpsLocation().getLongitude()));
        intent.putExtra("server", getIntent().getStringExtra("server"));
        startActivity(intent);
    }
}
