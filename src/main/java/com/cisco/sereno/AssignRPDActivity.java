/*
 * Runs a form where the user enters a device MAC address, an optional name and an address, then
 * registers or installs that device with the server. Text watchers reset the inactivity timer on
 * each edit, recompute which of the two action buttons is enabled, and insert dots into the MAC as
 * it is typed. A map marker at the last known location feeds getGPS, and getGPS feeds two things:
 * the ranged queries that fill the name dropdown, and a one-time reverse-geocoding service whose
 * reply fills the address field. On submit, formCheck creates a fresh currentRpd.
 * showUpdateWarningDialog then checks it against rpdList, which queryAllRpdData loads. Finally
 * saveRpd sends an update or an add, depending on whether the MAC is already listed, and opens the
 * details screen when the server reports success.
 */
package com.cisco.sereno;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cisco.sereno.Controls.SimpleDialog;
import com.cisco.sereno.RPDModel.GpsLocation;
import com.cisco.sereno.RPDModel.QueryAllRpdDataRequest;
import com.cisco.sereno.RPDModel.QueryAllRpdDataResponse;
import com.cisco.sereno.RPDModel.RPD;
import com.cisco.sereno.RPDModel.RPDResponse;
import com.cisco.sereno.RPDModel.Status;
import com.cisco.sereno.Utils.CommonUtil;
import com.cisco.sereno.Utils.JsonHandler;
import com.cisco.sereno.popupMenu.AppInfoUtils;
import com.cisco.sereno.popupMenu.MenuModel;
import com.cisco.sereno.popupMenu.MenuView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

public class AssignRPDActivity extends BaseAppCompatActivity implements OnMapReadyCallback, MenuView.OnMenuListener {

    /**
     * Zoom level that the camera animates to once the marker is placed.
     */
    private static final int DEFAULT_ZOOM = 15;
    /**
     * Request code sent with the location permission request and checked again when the result
     * arrives.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 2;

    private TextInputEditText mRPDEditText;
    private TextInputEditText mAddressEditText;
    private AutoCompleteTextView mNameEditText;
    private MenuView menuView;
    /**
     * Menu data handed to menuView; initViews creates a single list at index 0, which holds at
     * most one entry per title in leftItem.
     */
    private List<MenuModel>[] menuDataSource;
    /**
     * Four menu titles, used as slots: slot 0 gets all known names, slot 1 gets names without
     * coordinates, slot 2 gets names within one mile and slot 3 gets names within five miles.
     */
    private String[] leftItem;
    private CheckBox updateGPSCheckBox;

    /**
     * Inventory from the last full query; saveRpd and showUpdateWarningDialog search it, and it is
     * reset to empty when authentication or the certificate fails.
     */
    private List<RPD> rpdList;
    /**
     * Stays null until the last known location arrives; while it is null, getGPS returns null and
     * no ranged query is sent.
     */
    private Marker mMarker;
    private GoogleMap mMap;
    private FusedLocationProviderClient mFusedLocationClient;
    private Button registerButton;
    private Button installButton;

    /**
     * With a null handler, ResultReceiver runs onReceiveResult on whatever thread sends the
     * result, which is why the address is set through runOnUiThread.
     */
    private AddressResultReceiver mResultReceiver = new AddressResultReceiver(null);
    /**
     * Marker position copied here by getGPS and passed to the address service as its input.
     */
    protected Location rpdLocation;
    /**
     * Static, so it is shared by every instance of this screen; it holds the last address text
     * received and is never left null by the receiver.
     */
    private static String mAddressOutput = "";
    /**
     * Cleared after the first reverse-geocoding request, so each instance of the screen starts the
     * service at most once.
     */
    boolean queryCurrAddrFlag = true;
    /**
     * Follows the GPS checkbox; when it is false, installRPD sends no location and addresses from
     * the service are not written into the field.
     */
    boolean updateGPS = true;
    /**
     * Address text saved when the checkbox is unchecked, so it can be put back when the box is
     * checked again.
     */
    private String previousAddress = "";

    /**
     * Rebuilt by formCheck on each submit, filled by registerRPD or installRPD, then sent by
     * saveRpd.
     */
    private RPD currentRpd;
    private TextWatcher nameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any keystroke counts as user activity for the session timeout.
            resetTimeoutTimer();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit may change which button is allowed, so the state is recomputed after each
            // change.
            changeButtonState();
        }
    };
    private TextWatcher addressTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            resetTimeoutTimer();
        }

        @Override
        public void afterTextChanged(Editable s) {
            changeButtonState();
        }
    };
    /**
     * Formats the MAC as groups of four characters separated by dots, such as "0C1F.9825.3AB7".
     */
    private TextWatcher macTextWatcher = new TextWatcher() {
        //for prevent auto input dot when deleting
        boolean disableAutoInputDot = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // A length of 5 or 10 before an edit means the text ends just after an inserted dot;
            // deleting that dot brings the length back to 4 or 9, and this flag stops the dot from
            // being re-added at once.
            if (s != null && (s.length() == 5 || s.length() == 10)) {
                disableAutoInputDot = true;
            } else {
                disableAutoInputDot = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            resetTimeoutTimer();
        }

        @Override
        public void afterTextChanged(Editable s) {
            changeButtonState();
            String str = mRPDEditText.getText().toString();
            // Typing a fourth character gives "0C1F", so "." is appended to make "0C1F.". The
            // append fires this watcher again at length 5, which matches neither trigger, so it
            // does not loop.
            if (!disableAutoInputDot && str != null && (str.length() == 4 || str.length() == 9)) {
                mRPDEditText.append(".");
            }
        }
    };

    /**
     * Receiver for data sent from FetchAddressIntentService.
     */
    class AddressResultReceiver extends ResultReceiver {

        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         * Receives data sent from FetchAddressIntentService and updates the address field.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Read the address string
            // or an error message sent from the intent service.
            if (resultData != null) {
                // A bundle without the key is stored as an empty string instead of null.
                mAddressOutput = resultData.getString(Constants.RESULT_DATA_KEY);
                if (mAddressOutput == null) {
                    mAddressOutput = "";
                }
            } else {
                // A result with no bundle is ignored and leaves the previous address text
                // unchanged.
                return;
            }


            // Fill in the address if one was found.
            if (resultCode == Constants.SUCCESS_RESULT) {
                // An address the user has already typed takes priority; the service result is only
                // used when the field is empty and GPS updating is on.
                if (mAddressEditText.getText().toString().isEmpty() && updateGPS) {
                    TextInputLayout layout = (TextInputLayout) findViewById(R.id.addressLayout);
                    mAddressEditText = (TextInputEditText) findViewById(R.id.addressEditText);
                    //hint animation is disabled when text is not empty
                    layout.setHintAnimationEnabled(mAddressOutput == null);

                    // The view is touched on the UI thread because this callback may run on the
                    // service's thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAddressEditText.setText(mAddressOutput);
                        }
                    });
                }

            }

        }
    }

    /**
     * Wires up the fields, fonts, map and listeners, then prefills from the launching intent and
     * starts the inventory query.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_rpd);


        setTitle("Register Device");

        mRPDEditText = findViewById(R.id.rpdEditText);
        mAddressEditText = findViewById(R.id.addressEditText);
        mNameEditText = findViewById(R.id.mNameEditText);

        registerButton = findViewById(R.id.registerRPDButton);
        installButton = findViewById(R.id.installRPDButton);
        updateGPSCheckBox = findViewById(R.id.updateGPSCheckBox);

        // Launch extras pick the mode: "Method" means manual entry, "MAC" prefills a scanned
        // address, and anything else shows a scan-failure toast.
        Bundle extra = getIntent().getExtras();

        TextView tv = findViewById(R.id.assignRPDTitleTextView);

        if (extra.get("Method") != null) {
            if (getIntent().getStringExtra("Method").equals("Add Manually")) {
                tv.setText("");

            }

        } else if (extra.get("MAC") != null) {
            String mac = getIntent().getStringExtra("MAC");
            if (mac != null) {
                // This runs before the text watchers are attached below, so a prefilled MAC gets
                // no automatic dots and does not reset the timer.
                mRPDEditText.setText(mac);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Scan failed! Please Add Manually", Toast.LENGTH_LONG).show();
            tv.setText("");
        }

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        mRPDEditText.setTypeface(tf);
        mAddressEditText.setTypeface(tf);
        mNameEditText.setTypeface(tf);
        tv.setTypeface(tf);
        registerButton.setTypeface(tf);
        installButton.setTypeface(tf);
        updateGPSCheckBox.setTypeface(tf);


        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.rpdAddMap);
        // onMapReady runs later, once the map is loaded, and places the marker there.
        mapFragment.getMapAsync(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        mRPDEditText.addTextChangedListener(macTextWatcher);
        mAddressEditText.addTextChangedListener(addressTextWatcher);
        mNameEditText.addTextChangedListener(nameTextWatcher);
        // Unchecking the box saves and clears the address and locks the field; checking it again
        // unlocks the field and restores the saved text if the field is still empty.
        updateGPSCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    updateGPS = true;
                    mAddressEditText.setEnabled(true);
                    if(previousAddress != ""){
                        TextInputLayout layout = (TextInputLayout) findViewById(R.id.addressLayout);
                        if(mAddressEditText.getText().toString().isEmpty()){
                            layout.setHintAnimationEnabled(previousAddress == null);
                            mAddressEditText.setText(previousAddress);
                        }
                    }
                } else {
                    updateGPS = false;
                    previousAddress = mAddressEditText.getText().toString();
                    // Clearing the field fires addressTextWatcher, which recomputes the buttons
                    // without the address.
                    mAddressEditText.setText("");
                    mAddressEditText.setEnabled(false);
                }
            }
        });

        // Sets the buttons for whatever MAC was prefilled, because the watchers did not see that
        // text.
        changeButtonState();

        AppInfoUtils.init(this);
        // Must come before the first query, because query responses call updateChildMenu, which
        // reads leftItem and menuDataSource.
        initViews();
        // An empty list lets saveRpd and showUpdateWarningDialog run before the first response
        // arrives.
        rpdList = new ArrayList<>();
        queryAllRpdData();


    }


    @Override
    public void onResume() {
        super.onResume();
        queryAllRpdData();
    }

    @Override
    public void onMenu(MenuView.IndexPath indexPath, MenuModel menuModel) {
        resetTimeoutTimer();
        if (indexPath.item >= 0) {
            mNameEditText.setText(menuModel.value);
        }
    }

    /**
     * The two ranged queries are silently skipped until a marker exists; the full query, sent with
     * an empty request, is always sent.
     */
    public void queryAllRpdData() {

        queryInRangedRpdData(2, 1);
        queryInRangedRpdData(3, 5);
        AppDelegate.getInstance().queryAllRpdData(new QueryAllRpdDataRequest(), queryAllRpdDataResponseHandler, errorResponseHandler);
    }

    /**
     * Replaces rpdList, rebuilds menu slots 0 and 1, and fills the form from the record whose MAC
     * matches the launch MAC.
     */
    private Response.Listener<JSONObject> queryAllRpdDataResponseHandler = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            QueryAllRpdDataResponse rpdResponse = JsonHandler.convertJSONObjectToObject(QueryAllRpdDataResponse.class, response);

            if (rpdResponse.getStatus().equals(Status.SUCCESS)) {

                rpdList = rpdResponse.getRpdData();
                if (rpdList == null) {
                    rpdList = new ArrayList<>();
                }

                List<String> namesWithoutGPS = new ArrayList<>();
                List<String> names = new ArrayList<>();

                // Slot 0 names are de-duplicated, but slot 1 names are added once per matching
                // record and can repeat.
                for (RPD rpd : rpdList) {
                    String name = rpd.getName();
                    if (name != null && !name.isEmpty() && !names.contains(name)) {
                        names.add(name);
                    }

                    if ((rpd.getGpsLocation() == null || rpd.getGpsLocation().getLatitude() == null) && name != null && !name.isEmpty()) {
                        namesWithoutGPS.add(name);
                    }

                    String curMac = getIntent().getStringExtra("MAC");
                    // The MAC is unformatted so it can be compared with the format stored in the
                    // records; with no MAC extra nothing matches.
                    curMac = CommonUtil.macUnFormat(curMac);

                    if(curMac != null && curMac.equals(rpd.getMacAddress())){
                        // Setting these fields fires their text watchers, so the button state
                        // follows the loaded record.
                        mNameEditText.setText(rpd.getName());

                        if(rpd.getGpsLocation() != null) {
                            mAddressEditText.setText(rpd.getGpsLocation().getGenericLocation());
                        }
                    }
                }

                // The full list always fills slots 0 and 1; slots 2 and 3 come only from the
                // ranged queries.
                updateChildMenu(0, names);
                updateChildMenu(1, namesWithoutGPS);
            } else {
                Log.e("queryAllRpdData", rpdResponse.getError().getErrorMessage());
            }
        }
    };

    /**
     * Shared by all server calls here. An auth failure, or a connection failure caused by an SSL
     * handshake error, sets the matching flag and logs the user out. Every error is then logged
     * and shown as a toast.
     */
    private Response.ErrorListener errorResponseHandler = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            String msg = error.toString();
            if (msg == null) {
                msg = "Failed to get response from SmartPHY server!";
            }
            if (msg.contains("AuthFailureError")) {
                rpdList = new ArrayList<>();
                Log.i("PWD changed.", msg);
                AppDelegate.pwdChanged = true;
                AppDelegate.logoutForSecurity(AssignRPDActivity.this);
            } else if (error instanceof NoConnectionError) {
                if (error.getCause() != null && error.getCause() instanceof SSLHandshakeException){
                    rpdList = new ArrayList<>();
                    Log.i("Certification changed.", msg);
                    AppDelegate.certChanged = true;
                    AppDelegate.logoutForSecurity(AssignRPDActivity.this);
                }
            }
            Log.w("Bad register Response", msg);
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Register sends only the MAC and a non-empty name; no location is set on this path.
     */
    public void registerRPD(View v) {
        String mac = mRPDEditText.getText().toString();
        String name = mNameEditText.getText().toString();
        if (formCheck(mac)) {
            mac = CommonUtil.macUnFormat(mac);
            currentRpd.setMacAddress(mac);
            if(!name.isEmpty()) {
                currentRpd.setName(name);
            }
            showUpdateWarningDialog(mac, name);
        }
    }

    /**
     * Install sends the MAC, the name (even if empty) and, when GPS updating is on, a location
     * from getGPS.
     */
    public void installRPD(View v) {
        String mac = mRPDEditText.getText().toString();
        String name = mNameEditText.getText().toString();
        if (formCheck(mac)) {
            mac = CommonUtil.macUnFormat(mac);
            currentRpd.setMacAddress(mac);
            currentRpd.setName(name);
            if (updateGPS) {
                GpsLocation gpsLocation = getGPS();
                // With no marker but a typed address, the location carries only the address text
                // and has no coordinates.
                if (gpsLocation == null && !mAddressEditText.getText().toString().isEmpty()) {
                    gpsLocation = new GpsLocation();
                    gpsLocation.setGenericLocation(mAddressEditText.getText().toString());
                }
                currentRpd.setGpsLocation(gpsLocation);
            }
            showUpdateWarningDialog(mac, name);
        }
    }

    public void cancelAndScan(View v) {
        // Leaves the screen the same way the back key does.
        super.onBackPressed();
    }

    /**
     * Stores the map, places a red marker at the last known location when location permission is
     * held, and then requests the ranged name lists.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;

        if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                mMarker = mMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(location.getLatitude(), location.getLongitude()))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_red)));

                                // moveCamera centres the view on the marker straight away, and
                                // animateCamera then zooms in to DEFAULT_ZOOM.
                                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(mMarker.getPosition(), DEFAULT_ZOOM);
                                mMap.moveCamera(CameraUpdateFactory.newLatLng(mMarker.getPosition()));
                                mMap.animateCamera(cu);
                            }

                            // These are sent here because getGPSRange returns null until mMarker
                            // is set; if the location is null they are still skipped.
                            queryInRangedRpdData(2, 1);
                            queryInRangedRpdData(3, 5);
                        }
                    });
        } else {
            // Without fine location permission no marker is placed here, so getGPS returns null
            // until onRequestPermissionsResult brings the permission.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once the user allows the location, the map places the marker and the ranged menus follow.
        if (requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Calls the map setup again with the map already stored, now that the permission check
            // will pass.
            onMapReady(mMap);
        }
    }

    /**
     * Saves the device only if the user confirms the dialog; cancelling does nothing.
     */
    public void showWarningDialog(String content) {
        SimpleDialog dialog = new SimpleDialog(this);
        dialog.showAskDialog(content, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveRpd();
            }
        });
    }

    /**
     * With no MAC, both buttons are off. With a MAC and both name and address empty, only Register
     * is on. Any other input turns only Install on. For example, a MAC plus a name gives Install.
     */
    public void changeButtonState() {
        boolean macEmpty = mRPDEditText.getText().toString().isEmpty();
        boolean locationEmpty = mAddressEditText.getText().toString().isEmpty();
        boolean nameEmpty = mNameEditText.getText().toString().isEmpty();

        if (macEmpty) {
            this.setRegisterButtonEnable(false);
            this.setInstallButtonEnable(false);
        } else if (nameEmpty && locationEmpty) {
            this.setRegisterButtonEnable(true);
            this.setInstallButtonEnable(false);
        } else {
            this.setRegisterButtonEnable(false);
            this.setInstallButtonEnable(true);
        }
    }

    /**
     * Passes the receiver and rpdLocation to FetchAddressIntentService, whose reply arrives in
     * AddressResultReceiver.
     */
    protected void startIntentService() {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra(Constants.RECEIVER, mResultReceiver);
        intent.putExtra(Constants.LOCATION_DATA_EXTRA, rpdLocation);
        startService(intent);
    }

    /**
     * Returns the marker coordinates with the typed address, or null when there is no marker. As a
     * side effect, the first call made while the address field is empty starts reverse geocoding
     * from the marker.
     */
    public GpsLocation getGPS() {
        GpsLocation gpsLocation = new GpsLocation();
        String genericLocation;
        if (mAddressEditText.getText().toString().isEmpty()) {
            genericLocation = "";
        } else {
            genericLocation = mAddressEditText.getText().toString();
        }
        gpsLocation.setGenericLocation(genericLocation);
        if (mMarker == null) {
            gpsLocation = null;
        } else {
            if (mAddressEditText.getText().toString().isEmpty()) {
                rpdLocation = new Location("");
                rpdLocation.setLatitude(mMarker.getPosition().latitude);
                rpdLocation.setLongitude(mMarker.getPosition().longitude);
                // queryCurrAddrFlag stops the repeated getGPS calls made by the ranged queries and
                // by install from starting more than one lookup.
                if (queryCurrAddrFlag) {
                    startIntentService();
                    queryCurrAddrFlag = false;
                }
            }

            gpsLocation.setLatitude(mMarker.getPosition().latitude);
            gpsLocation.setLongitude(mMarker.getPosition().longitude);
        }

        return gpsLocation;
    }

    /**
     * Decides between update and add by matching the unformatted MAC against rpdList, ignoring
     * case; both calls send currentRpd and share the same success and error handlers.
     */
    public void saveRpd() {
        boolean recordExist = false;
        String addedMac = CommonUtil.macUnFormat(mRPDEditText.getText().toString());
        for (RPD rpdObject : rpdList) {
            if(addedMac!=null && addedMac.equalsIgnoreCase(rpdObject.getMacAddress())){
                recordExist = true;
                break;
            }
        }
        if (recordExist) {
            final Context activity = this;
            AppDelegate.getInstance().updateRpdInventory(currentRpd, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleAddUpdateRpdInventoryResponse(response, activity);

                }
            }, errorResponseHandler);
        } else {
            final Context activity = this;
            AppDelegate.getInstance().addRpdInventory(currentRpd, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleAddUpdateRpdInventoryResponse(response, activity);
                }
            }, errorResponseHandler);
        }
    }

    /**
     * Builds a latitude and longitude box centred on the marker, with a half-width of radius miles
     * converted to kilometres. A radius of 5 therefore gives a box five times as wide as a radius
     * of 1. Returns null when there is no marker.
     */
    private QueryAllRpdDataRequest getGPSRange(int radius) {
        GpsLocation gpsLocation = getGPS();
        QueryAllRpdDataRequest queryAllRpdDataBody;
        if (gpsLocation == null) {
            return null;
        } else {
            // radius is in miles
            double kmRange = radius * MapsActivity.METERS_PER_MILE / 1000.0;
            queryAllRpdDataBody = new QueryAllRpdDataRequest();
            QueryAllRpdDataRequest.Range latRange = new QueryAllRpdDataRequest.Range();
            double latOffset = CommonUtil.kilometerToLatitude(kmRange);
            // The longitude offset depends on latitude, so it is computed from the marker's
            // latitude.
            double longOffset = CommonUtil.kilometerToLongitude(gpsLocation.getLatitude(), kmRange);
            latRange.setFrom(gpsLocation.getLatitude() - latOffset);
            latRange.setTo(gpsLocation.getLatitude() + latOffset);
            QueryAllRpdDataRequest.Range lonRange = new QueryAllRpdDataRequest.Range();
            lonRange.setFrom(gpsLocation.getLongitude() - longOffset);
            lonRange.setTo(gpsLocation.getLongitude() + longOffset);
            queryAllRpdDataBody.setLatitudeRange(latRange);
            queryAllRpdDataBody.setLongitudeRange(lonRange);


            return queryAllRpdDataBody;
        }
    }

    /**
     * index is the menu slot that receives the names; the call is skipped when there is no marker,
     * so that slot keeps its old entry or stays absent.
     */
    public void queryInRangedRpdData(final int index, int radius) {
        QueryAllRpdDataRequest queryAllRpdDataBody = getGPSRange(radius);
        if (queryAllRpdDataBody != null) {
            AppDelegate.getInstance().queryAllRpdData(queryAllRpdDataBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    QueryAllRpdDataResponse rpdResponse = JsonHandler.convertJSONObjectToObject(QueryAllRpdDataResponse.class, response);
                    if (rpdResponse.getStatus().equals(Status.SUCCESS)) {
                        List<RPD> rpdListInRange = rpdResponse.getRpdData();
                        if (rpdListInRange == null) {
                            rpdListInRange = new ArrayList<>();
                        }
                        List<String> names = new ArrayList<>();
                        for (RPD rpd : rpdListInRange) {
                            String name = rpd.getName();
                            // Names are not de-duplicated here, unlike in slot 0 of the full
                            // query.
                            if (name != null && !name.isEmpty()) {
                                names.add(rpd.getName());
                            }
                        }
                        updateChildMenu(index, names);
                    } else {
                        Log.e("queryAllRpdData", rpdResponse.getError().getErrorMessage());
                    }
                }
            }, errorResponseHandler);
        }
    }

    /**
     * Wraps the names in a submenu titled leftItem[index] and either replaces that title's entry
     * or inserts it in slot order.
     */
    public void updateChildMenu(int index, List<String> value) {
        List<MenuModel> childMenu = new ArrayList<>();
        for (String str : value) {
            childMenu.add(new MenuModel(0, str, null));
        }

        MenuModel model = new MenuModel(0, leftItem[index], childMenu);

        boolean useSet = false;
        int position = 0;

        for (MenuModel m : menuDataSource[0]) {
            // A menu entry with the same title is replaced where it stands; else the new entry goes
            // before the first one of a later slot, so the entries keep their slot order whatever
            // order the answers come in.
            if (m.value.equals(leftItem[index])) {
                useSet = true;
                break;
            }
            // Example: with entries for slots 0 and 3 present, an answer for slot 2 passes slot 0
            // (position becomes 1) and stops at slot 3, so it is inserted at 1.
            if (Arrays.asList(leftItem).indexOf(m.value) > index) {
                break;
            }
            position++;
        }

        if (useSet) {
            menuDataSource[0].set(position, model);
        } else if (position >= menuDataSource[0].size()) {
            menuDataSource[0].add(model);
        } else {
            menuDataSource[0].add(position, model);
        }
        // The whole data source is handed back so the view redraws with the changed entry.
        menuView.setDataSource(menuDataSource);
    }

    /**
     * Loads the four slot titles and sets up a one-column menu that starts empty, with the first
     * title as its hint.
     */
    private void initViews() {
        leftItem = new String[4];

        leftItem[0] = getString(R.string.popup_menu_left_item_1);
        leftItem[1] = getString(R.string.popup_menu_left_item_2);
        leftItem[2] = getString(R.string.popup_menu_left_item_3);
        leftItem[3] = getString(R.string.popup_menu_left_item_4);

        menuView = findViewById(R.id.menuView1);

        int count = 1;
        menuDataSource = new List[count];
        for (int i = 0; i < count; i++) {
            menuDataSource[i] = new ArrayList<>();
        }

        menuView.setHintTexts(new String[]{
                leftItem[0],
        });

        menuView.setDataSource(menuDataSource);
        menuView.setOnMenuListener(this);
    }

    //check form of correctness and emptiness
    private boolean formCheck(String mac) {
        boolean flag = false;
        AppDelegate delegate = AppDelegate.getInstance();
        if(delegate.getUsername()!=null && delegate.getUsername().equals("google")){
            Toast.makeText(getApplicationContext(), "Demo User Cannot Register RPD Devices!", Toast.LENGTH_LONG).show();
        } else {

            View focusView = null;
            currentRpd = new RPD();
            if (mac.isEmpty()) {
                mRPDEditText.setError("This field is required!");
                focusView = mRPDEditText;
            }
            // Not an else branch, so an empty MAC also goes through the validity check and can add
            // the format toast.
            if (!CommonUtil.isMacValid(mac)) {
                String errorMsg = "Invalid MAC Address!";
                mRPDEditText.setError(errorMsg);
                errorMsg = "A valid MAC address is a 12-digit hexadecimal number, such as 0C1F98253AB7";
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                focusView = mRPDEditText;
            }

            if (focusView != null) {
                focusView.requestFocus();
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Enabled and disabled buttons use different drawables, so the state can be seen as well as
     * set.
     */
    private void setRegisterButtonEnable(Boolean enable) {
        registerButton.setEnabled(enable);
        if (enable) {
            registerButton.setBackground(getDrawable(R.drawable.rounded_button));
        } else {
            registerButton.setBackground(getDrawable(R.drawable.rounded_button_background));
        }
    }

    private void setInstallButtonEnable(Boolean enable) {
        installButton.setEnabled(enable);
        if (enable) {
            installButton.setBackground(getDrawable(R.drawable.rounded_button));
        } else {
            installButton.setBackground(getDrawable(R.drawable.rounded_button_background));
        }
    }

    /**
     * Only records with both a MAC and a name are checked, and the first conflict found decides
     * the result. Clearing an existing name is refused; a different name for the same MAC, or the
     * same name on another MAC, asks for confirmation. With no conflict the device is saved
     * directly.
     */
    private void showUpdateWarningDialog(String mac, String name) {
        for (RPD rpd : rpdList) {
            String rpdMac = rpd.getMacAddress();
            boolean rpdMacHasValue = rpdMac != null && !rpdMac.isEmpty();
            String rpdName = rpd.getName();
            boolean rpdNameHasValue = rpdName != null && !rpdName.isEmpty();
            if (rpdMacHasValue && rpdNameHasValue) {
                if (rpdMac.equals(mac) && name.isEmpty()) {
                    String msg = "Can not clear name from \"" + rpdName + "\"";
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    return;
                } else if (rpdMac.equals(mac) && !rpdName.equals(name)) {
                    String msg = "RPD " + rpdMac + " already has name: " + rpdName + ", do you want to update the name?";
                    showWarningDialog(msg);
                    return;
                } else if (rpdName.equals(name) && !rpdMac.equals(mac)) {
                    String msg = "RPD " + rpdName + " already has assigned to : " + rpdMac + ", do you want to update the name?";
                    showWarningDialog(msg);
                    return;
                }
            }
        }
        saveRpd();
    }


    /**
     * Handles replies to both add and update. On success it shows a toast and opens
     * DeviceDetailsActivity with the MAC and name from the response; otherwise it shows the server
     * message, or a fallback text, in a dialog.
     */
    private void handleAddUpdateRpdInventoryResponse(JSONObject response, Context context) {
        RPDResponse rpdResponse = JsonHandler.convertJSONObjectToObject(RPDResponse.class, response);
        if (rpdResponse.getStatus().equals(Status.SUCCESS)) {
            String mac = rpdResponse.getMacAddress();
            String name = rpdResponse.getName();
            String msg = "RPD " + mac + " is added";
            Log.i("Good register Response", msg);
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

            // Start Device Detail activity showing assigned RPD details information
            Intent intent = new Intent(getApplicationContext(), DeviceDetailsActivity.class);
            intent.putExtra("macAddress", mac);
            intent.putExtra("name", name);
            startActivity(intent);

        } else {
            String msg = rpdResponse.getError().getErrorMessage();
            if (msg == null) {
                msg = "Failed to get response from SmartPHY server!";
            }
            Log.i("Bad register Response", msg);
            SimpleDialog dialog = new SimpleDialog(context);
            dialog.showConfirmDialog(msg);
        }
    }



}
