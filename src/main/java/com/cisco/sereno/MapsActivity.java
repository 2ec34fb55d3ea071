package com.cisco.sereno;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.sereno.RPDModel.GpsLocation;
import com.cisco.sereno.RPDModel.RPD;
import com.cisco.sereno.Utils.ResourcesUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains code that displays a google map on the mapsView, adds markers to it based on the RPD inventory for particular user,
 * and provides the functionality to zoom the map to a particular mile radius around the current map center
 */
public class MapsActivity extends BaseAppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnInfoWindowClickListener, MenuItem.OnMenuItemClickListener {

    // Default zoom value for the Google Map view fragment
    private final int DEFAULT_ZOOM = 11;
    // Variable to let map save the zoom and positioning of the map view
    private GoogleMap mMap;
    // Fused location provider variables to get the phone's location
    private GoogleApiClient mGoogleApiClient;
    private MenuItem mRadiusMenuItem;
    private Location mLastKnownLocation;
    private static final String KEY_CAMERA_POSITION = "camera_position";
    private static final String KEY_LOCATION = "location";
    // Booleans to track location permissions (user could disable location later in session)
    private boolean mLocationPermissionGranted;
    // Constants for permissions request and meters in a mile

    public static final double METERS_PER_MILE = 1609.34;
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 2;
    // by default set the nearby radius to 50 miles
    public static int radius = 50;

    /**
     * Method to set the map layout and connect the Google API client
     *
     * @param savedInstanceState contains the bundle response from the previous state of the app
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // Create fused location services to retrieve the zoom location and set the map zoom’s center to the user’s current location
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Method to save the map camera position and the last known location of the device
     *
     * @param outState the bundle response of the activity
     */

    protected void onSaveInstanceState(Bundle outState) {
        if (mMap != null) {
            outState.putParcelable(KEY_CAMERA_POSITION, mMap.getCameraPosition());
            outState.putParcelable(KEY_LOCATION, mLastKnownLocation);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Method to create a menu for users to be able to toggle between the List and the GoogleMap view of the UI
     *
     * @param menu the menu containing the options of changing the nearby radius of RPDs and toggling between list and map UI
     * @return boolean onCreateOptionsMenu: create the initial state of the menu view and have nested option menus
     */

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mapactionbar, menu);
        mRadiusMenuItem = menu.findItem(R.id.action_change_radius);
        mRadiusMenuItem.setTitle(radius + " miles");
        SubMenu radMenu = mRadiusMenuItem.getSubMenu();
        for (int ii = 0; ii < radMenu.size(); ii++) {
            radMenu.getItem(ii).setOnMenuItemClickListener(this);
        }
        MenuItem listMenuItem = menu.findItem(R.id.action_toggle_list);
        listMenuItem.setOnMenuItemClickListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * This method implements the functionality when user selects one of the options in the menu
     *
     * @param item the menu item object that user selects. The title of the item states what the user selected
     * @return boolean onMenuItemClick: denotes true when the user selects the options (nearby radius or toggle list) from the menu
     */

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        // Matching below is by the item's visible title text, so a radius item whose title differs
        // from these exact strings falls to the default branch and changes nothing. The selected
        // radius is stored in the static field, so it outlives this activity and is read back for
        // the menu title.
        resetTimeoutTimer();
        if (mMap != null) {
            float zoomLevel;
            switch (item.getTitle().toString()) {
                case "20 miles":
                    mRadiusMenuItem.setTitle("20 miles");
                    radius = 20;
                    break;
                case "50 miles":
                    mRadiusMenuItem.setTitle("50 miles");
                    radius = 50;
                    break;
                case "80 miles":
                    mRadiusMenuItem.setTitle("80 miles");
                    radius = 80;
                    break;
                case "100 miles":
                    mRadiusMenuItem.setTitle("100 miles");
                    radius = 100;
                    break;
                case "List":
                    finish();
                    return true;
                default:
                    return true;
            }
            // The new zoom keeps the current map center and changes only the zoom level, so the
            // radius is measured from wherever the user has panned, not from the device location.
            CameraPosition cp = mMap.getCameraPosition();
            LatLng currentPos = new LatLng(cp.target.latitude, cp.target.longitude);
            // The circle is added only to carry the radius into getZoomLevel and is hidden at
            // once. Nothing here removes it, so each radius selection adds one more hidden circle
            // to the map.
            Circle circle = mMap.addCircle(new CircleOptions().center(currentPos)
                    .radius(radius * METERS_PER_MILE)
                    .strokeColor(Color.RED));
            circle.setVisible(false);
            zoomLevel = getZoomLevel(circle);
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(currentPos, zoomLevel);
            mMap.animateCamera(cu);
        }
        return true;
    }

    /**
     * Calculates the zoom level from the radius of the circle that will be passed to the map view when the nearby radius changes
     *
     * @param circle a parameter of type Circle that contains the current radius of the circle on the google map to measure and retrieve the zoom level
     * @return the zoom level as a Float
     */

    public float getZoomLevel(Circle circle) {
        if (circle != null) {
            float baseZoom = 16.0f;
            // Zoom 16 is taken to show a 500 m radius, and each doubling of the radius lowers the
            // zoom by one level. For 50 miles: 50 × 1609.34 = 80467 m, 80467 / 500 ≈ 160.9, log2 ≈
            // 7.33, so zoom ≈ 8.67. For 20 miles zoom ≈ 9.99, for 80 miles ≈ 7.99, and for 100
            // miles ≈ 7.67.
            return (float) (baseZoom - Math.log(circle.getRadius() / 500) / Math.log(2));
        } else {
            // With no circle the current zoom is returned, so the camera stays at its present zoom
            // level.
            return mMap.getCameraPosition().zoom;
        }
    }

    /**
     * Method to render a google map on the current activity, add markers for the retrieved RPD inventory
     *
     * @param googleMap contains the information and objects related to a map view that is being rendered in activity
     */

    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        // The last location is read before updateLocationUI, because that method clears it when
        // permission is missing. locateCurrentLocation below does nothing while it is null.
        setDeviceLocation();
        // Prompt the user for the permission to get their current location
        updateLocationUI();
        // have a custom window adapter to add the state of the RPD and it's name on the information markers on the map

        mMap.setInfoWindowAdapter(new RPDInfoWindowAdapter());
        mMap.setOnInfoWindowClickListener(this);
        // retrieve the inventory that is added to the instance of the appdelegate
        List<RPD> rpdObjects = AppDelegate.getInstance().getRpdInventory();

        List<Marker> markers = new ArrayList<>();
        if (rpdObjects != null && rpdObjects.size() > 0) {
            for (int ii = 0; ii < rpdObjects.size(); ii++) {
                RPD tRPD = rpdObjects.get(ii);
                GpsLocation gps = tRPD.getGpsLocation();
                // Only RPDs with both latitude and longitude get a marker. The others are skipped
                // without any message.
                if (gps != null && gps.getLatitude() != null && gps.getLongitude() !=null) {
                    LatLng tempLocation = new LatLng(gps.getLatitude(), gps.getLongitude());
                    int locationDrawable = ResourcesUtil.locationDrawable(tRPD.getState());
                    // For each of the RPDs in the user inventory, add a marker with the title and state of the RPD
                    Marker marker = mMap.addMarker(new MarkerOptions().position(tempLocation).title(tRPD.getNameUI()).icon(BitmapDescriptorFactory.fromResource(locationDrawable)));
                    // The tag holds the MAC address and onInfoWindowClick casts it back to String,
                    // so it must stay a String.
                    marker.setTag(tRPD.getMacAddressUI());
                    markers.add(marker);
                }
            }
            Bundle extras = getIntent().getExtras();
            // if the request to view the google map doesn't pass a particular mac address user has clicked on, focus based on the current location
            if (extras.get("MAC") == null) {
                locateCurrentLocation();
            } else { // if request comes from information window to show a particular mac address, focus the map view based on that location
                float lat = Float.parseFloat(getIntent().getStringExtra("Latitude"));
                float lon = Float.parseFloat(getIntent().getStringExtra("Longitude"));
                LatLng intentLocation = new LatLng(lat, lon);
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(intentLocation, DEFAULT_ZOOM);
                mMap.moveCamera(center);
                mMap.animateCamera(center);
            }
        } else {
            // if there are no markers to be added, locate the current location of the phone
            locateCurrentLocation();
        }
    }

    /**
     * Set the device's last known location to mLastKnownLocation
     */
    private void setDeviceLocation() {
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
        // A permission request above is answered later, so on the first run this stays false here
        // and onRequestPermissionsResult reads the location once it is granted.
        if (mLocationPermissionGranted) {
            // onMapReady is requested only from onConnected, so the client is connected when this
            // runs.
            mLastKnownLocation = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);
        }
    }

    /**
     * Method to get the current location of the phone and focus the map view on it
     */
    private void locateCurrentLocation() {
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (mLastKnownLocation != null) {
                Marker currPos = mMap.addMarker(new MarkerOptions().position(new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_red)));
                // animate camera on the current location
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(currPos.getPosition(), DEFAULT_ZOOM);
                // The camera first jumps to the position at the current zoom, so the following
                // animation only changes the zoom to DEFAULT_ZOOM.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(currPos.getPosition()));
                mMap.animateCamera(cu);
            }
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Handles the results of confirmation of user's permission to access their current location of the phone
     *
     * @param requestCode  specifies the operation along with that the grantResults is returned
     * @param permissions  the requested permissions
     * @param grantResults the state of the location being turned on or off and the changes made based on this
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The flag starts false, so a denial, an empty result or another request code leaves it
        // false. An interrupted request delivers empty grantResults.
        mLocationPermissionGranted = false;
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    mLocationPermissionGranted = true;
                    setDeviceLocation();
                    updateLocationUI();
                    if (mMap != null && getIntent().getStringExtra("MAC") == null) {
                        locateCurrentLocation();
                    }
                }
            }
        }
    }

    /**
     * Callback used when an attempt to connect the Google API Client fails
     *
     * @param result the result of the failed connection attempt
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Log.e("APIConnectionFailure", "Failed when trying to connect to the Google API Client");
    }

    /**
     * Called when the client successfully connects to Google Play services; requests the map from the map fragment
     *
     * @param connectionHint if not null, this is the Bundle that has the attachment value from the last onConnected() call
     */
    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        Log.e("APIConnectionSuccess", "Succeeded when trying to connect to the Google API Client");
        // The map is requested only after the client connects, so onMapReady can read the last
        // location at once. The auto-managed client connects again each time the screen starts;
        // the map that is already set up keeps its markers and camera.
        if (mMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Callback invoked when the client is only temporarily in a disconnected state
     *
     * @param i the reason code for the suspension
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.e("APIConnectionSuspense", "API Connection suspended with code: " + i);
    }

    /**
     * This method checks if the access to location of the phone is turned on or off and updates the UI accordingly
     */
    private void updateLocationUI() {

        // This can run from a permission result before the map exists, and it is called again from
        // onMapReady.
        if (mMap == null) {
            return;
        }

        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        } else ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);

        if (mLocationPermissionGranted) {
            // Enabling the my-location layer without the location permission throws a
            // SecurityException, which is why this depends on the flag.
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        } else {
            mMap.setMyLocationEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            // A cleared location keeps locateCurrentLocation from centering on a fix read while
            // permission was still granted.
            mLastKnownLocation = null;
        }
    }

    /**
     * Method to set a getDeviceDetailsIntent for the user to be navigated from the clicked RPD's information window to that RPD's details screen
     * The getDeviceDetailsIntent has the RPD's mac address and the server that was passed from the list view
     *
     * @param marker the marker on the google map that represents the RPD
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only RPD markers carry a tag, so clicks on the current-location marker's window are
        // ignored.
        if (marker.getTag() != null) {
            Intent getDeviceDetailsIntent = new Intent(MapsActivity.this, DeviceDetailsActivity.class);
            getDeviceDetailsIntent.putExtra("macAddress", (String) marker.getTag());
            // The server extra is passed on from this activity's own intent and is null if it was
            // never set.
            getDeviceDetailsIntent.putExtra("server", getIntent().getStringExtra("server"));
            startActivity(getDeviceDetailsIntent);
        }
    }

    /**
     * A class with the render() method that holds a view of the current title of the marker which matches one of the RPD objects
     * and returns an image based on the state of the RPD that is added to the view to display as as information window for the markers
     */
    public class RPDInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View mWindow;
        private final View mContents;

        RPDInfoWindowAdapter() {
            mWindow = getLayoutInflater().inflate(R.layout.rpd_info_window, null);
            mContents = getLayoutInflater().inflate(R.layout.rpd_info_contents, null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            render(marker, mContents);
            return mContents;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Because this returns a view, the map draws it as the whole info window. Both views
            // are shared by every marker, so render must overwrite each field it sets.
            render(marker, mWindow);
            return mWindow;
        }

        /**
         * Compares the title of the marker and user's inventory of RPDs,
         * if they match up get the state of the RPD and get the corresponding image id
         * then add that drawable image to the view and also display the RPD name on the view
         *
         * @param marker the marker on the google map that represents the RPD
         * @param view   the view that is to be displayed as the information window when user clicks a particular marker
         */
        private void render(Marker marker, View view) {
            List<RPD> rpdObjects = AppDelegate.getInstance().getRpdInventory();
            for (RPD r : rpdObjects) {
                // The match ignores case. If several RPDs have the same name, the last one decides
                // the image and title.
                if (r.getName() != null && r.getName().equalsIgnoreCase(marker.getTitle())) {
                    int imageID = ResourcesUtil.stateDrawable(r.getState());
                    // show the image matching the state of the RPD in the markers' info window
                    ImageView background = view.findViewById(R.id.rpdInfoImageView);
                    background.setImageResource(imageID);
                    String title = r.getNameUI();
                    TextView titleView = view.findViewById(R.id.rpdInfoTitle);
                    if (title != null) {
                        titleView.setText(title);
                    } else {
                        // The title is cleared because the view is reused, so an RPD without a UI
                        // name does not show the previous marker's title.
                        titleView.setText("");
                    }
                }
            }
        }
    }
}
