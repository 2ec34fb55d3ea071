/*
 * The main screen has three tabs on a bottom navigation bar: a device list fragment, a barcode/QR
 * scan page and a settings page. Tabs are switched by hiding or showing the fragment and the two
 * layouts. The device count lives in the title as "Devices (n)", and the options menu reads that
 * title to decide whether the map and search items show. The inventory is fetched through the
 * shared AppDelegate with two listeners that refresh the fragment and the count. The camera starts
 * in onResume when permission is held and stops in onPause. A scan fills the MAC field and
 * relabels the proceed button, which assignRPD and cancelScan then read or reset.
 */
package com.cisco.sereno;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cisco.sereno.BarcodeScanner.ZXingScannerView;
import com.cisco.sereno.RPDModel.QRObject;
import com.cisco.sereno.RPDModel.QueryRpdInventoryResponse;
import com.cisco.sereno.RPDModel.RPD;
import com.cisco.sereno.RPDModel.Status;
import com.cisco.sereno.Utils.CommonUtil;
import com.cisco.sereno.Utils.JsonHandler;
import com.google.zxing.Result;
import com.testfairy.TestFairy;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

/**
 * The device list fragment's listener interface supplies onFragmentInteraction, and the scanner's
 * ResultHandler supplies handleResult.
 */
public class MainActivity extends BaseAppCompatActivity
        implements DeviceCellFragment.OnFragmentInteractionListener, DeviceDetailsTable.OnFragmentInteractionListener, ZXingScannerView.ResultHandler {

    /**
     * Last device count written into the title; the home tab re-applies it so the title shows the
     * previous count until a new inventory response arrives.
     */
    private Integer rpdNumber = 0;
    /**
     * Built in code and put into the layout in place of the inflated placeholder, so every camera
     * call goes to this instance.
     */
    private ZXingScannerView mScannerView;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the camera request.
     */
    private static final int REQUEST_CAMERA = 1;

    /**
     * When the system font scale reaches DEVICE_FONT_SIZE_THRESHOLD, resetTextSize pins the scan
     * title to this many sp.
     */
    private static final int APP_FONT_MAX_SIZE = 27;
    private static final float DEVICE_FONT_SIZE_THRESHOLD = 1.3f;

    private LinearLayout scanLayout;
    private LinearLayout settingsLayout;
    private DeviceCellFragment registeredDevicesLayout;
    private AppDelegate mAppDelegate;
    private MenuItem mapToggleMenuItem;
    private MenuItem searchMenuItem;
    /**
     * Set by requestPermission and cleared in onStop, so onResume does not ask again while the
     * permission dialog itself pauses and resumes the screen.
     */
    private boolean permissionRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Default is populate rpd inventory
        updateRpdNumber(rpdNumber);

        // Get views which are needed later
        registeredDevicesLayout = (DeviceCellFragment) getFragmentManager().findFragmentById(R.id.deviceListView);
        scanLayout = (LinearLayout) findViewById(R.id.scanLayout);
        settingsLayout = (LinearLayout) findViewById(R.id.settingLayout);
        // Hide all other views
        scanLayout.setVisibility(View.INVISIBLE);
        // Only the device list fragment is visible at start, which matches the "Devices (n)" title
        // set just above.
        settingsLayout.setVisibility(View.INVISIBLE);

        // Handle Permission of android.permission.CAMERA for Android 6.X Plaform
        mAppDelegate = AppDelegate.getInstance();
        // mAppDelegate must be assigned before refreshDeviceList runs below, because that call
        // goes through it. Asking here sets permissionRequested, so the onResume that follows
        // creation does not ask a second time.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
            }
        } // End Android 6.X

        // BarCodeScanner
        mScannerView = new ZXingScannerView(this);
        // The placeholder's parent and index are read before removal so the new scanner is
        // inserted at the same position in the layout; the placeholder is not used afterwards.
        ZXingScannerView defaultScanView = (ZXingScannerView) findViewById(R.id.barcodeScannerView);
        ViewGroup parent = (ViewGroup) defaultScanView.getParent();
        int index = parent.indexOfChild(defaultScanView);
        parent.removeView(defaultScanView);
        parent.addView(mScannerView, index);

        // Populate device list
        refreshDeviceList();

        // Begin TestFairy app monitoring session
        TestFairy.begin(this, "YOUR_TESTFAIRY_APP_TOKEN");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset text size, otherwise if font size of system setting changed, it will impact the APP as well
        resetTextSize();

        // onPause always stops the camera, so it is restarted on each resume. Without permission
        // it asks again, unless it asked already since the screen was last stopped: the permission
        // dialog itself pauses and resumes the screen. The answer arrives in
        // onRequestPermissionsResult.
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Below API 21 this method only logs and never starts the camera; the scan tab still calls
        // startCamera on its own.
        if (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP){
            if (checkPermission()) {
                if(mScannerView != null) {
                    mScannerView.setResultHandler(this);
                    mScannerView.startCamera();
                }
            } else if (!permissionRequested) {
                requestPermission();
            }
        } else{
            Log.w("MainActivity", "Current Android Phone SDK API Level is " + currentapiVersion + ", expect >= 21");
        }
    }

    @Override
    public  void onPause() {
        super.onPause();
        // Paired with the restart in onResume, so the camera is held only while the screen is in
        // the foreground.
        mScannerView.stopCamera();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A new visible session may ask for the camera permission again.
        permissionRequested = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Interaction handler to launch device details view
     */
    @Override
    public void onFragmentInteraction(RPD object) {
        // Forwards the tapped device's MAC and name, plus the "server" extra this activity was
        // started with; the key is lowercase here.
        Intent intent = new Intent(this, DeviceDetailsActivity.class);
        intent.putExtra("macAddress", object.getMacAddressUI());
        intent.putExtra("name", object.getNameUI());
        intent.putExtra("server", getIntent().getStringExtra("server"));
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The tab is detected from the title text set by updateRpdNumber, for example "Devices
        // (3)"; the other tabs set "Register Device" or "Settings", so map and search are hidden
        // there.
        boolean isDeviceTab = getTitle().toString().startsWith("Devices (");
        getMenuInflater().inflate(R.menu.actionbar, menu);
        mapToggleMenuItem = menu.findItem(R.id.action_toggle_map);
        mapToggleMenuItem.setVisible(isDeviceTab);

        searchMenuItem= menu.findItem(R.id.action_search);
        searchMenuItem.setVisible(isDeviceTab);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();

        // Set up the deviceList filter
        if (null != searchView) {
            // Lets the expanded search field take the full action bar width instead of the default
            // cap.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Collapses the field on close; returning false lets the default close
                    // handling continue.
                    searchView.onActionViewCollapsed();
                    return false;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // The inherited resetTimeoutTimer is called on submit and on every keystroke,
                    // so typing counts as activity.
                    resetTimeoutTimer();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    resetTimeoutTimer();
                    // Filters the fragment's list on each text change; returning false leaves the
                    // default suggestion handling in place.
                    registeredDevicesLayout.filterSearch(s);
                    return false;
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Create an intent to launch map view
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the map item is handled here; it forwards the same "server" extra to the map
        // screen.
        switch (item.getItemId()) {
            case R.id.action_toggle_map:
                Intent intent = new Intent(this, MapsActivity.class);
                intent.putExtra("server", getIntent().getStringExtra("server"));
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each tab toggles the fragment through a fragment transaction and sets the visibility of the
     * two layouts and both action bar items. searchMenuItem and mapToggleMenuItem come from
     * onCreateOptionsMenu, so this listener relies on the menu having been created.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            boolean ret = true;

            /* Whenever user select different item, hide or show additional icons */
            mapToggleMenuItem.setVisible(getTitle().toString().equalsIgnoreCase("Devices ("));

            SearchView searchView = (SearchView) searchMenuItem.getActionView();

            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // Restores the title from the stored count before the asynchronous refresh
                    // replaces it with the new size.
                    updateRpdNumber(rpdNumber);

                    /* Reload the device list */
                    refreshDeviceList();

                    FragmentTransaction ft2 = getFragmentManager().beginTransaction();
                    // Show the device list fragment
                    ft2.show(registeredDevicesLayout);
                    ft2.commit();

                    scanLayout.setVisibility(View.INVISIBLE);
                    settingsLayout.setVisibility(View.INVISIBLE);
                    mapToggleMenuItem.setVisible(true);
                    searchMenuItem.setVisible(true);

                    // Make search view from expand to unexpand
                    searchView.setIconified(true);      // 1st time
                    // With query text present, the first setIconified(true) only clears the text
                    // and the second collapses the view; with no text, the first collapses it.
                    searchView.setIconified(true);      // 2nd time
                    break;
                // Register tab: hides the list, shows the scan page and starts the camera without
                // checking permission here.
                case R.id.navigation_dashboard:
                    setTitle("Register Device");

                    FragmentTransaction ft1 = getFragmentManager().beginTransaction();
                    ft1.hide(registeredDevicesLayout);
                    ft1.commit();

                    scanLayout.setVisibility(View.VISIBLE);
                    mapToggleMenuItem.setVisible(false);
                    searchMenuItem.setVisible(false);

                    settingsLayout.setVisibility(View.INVISIBLE);
                    mScannerView.startCamera();

                    // Set the height of preview view relative to the square side
                    int sideLength = findViewById(R.id.squareBarcodeBorder).getHeight();
                    if (getResources().getBoolean(R.bool.isTablet)) {         // Tablet view
                        mScannerView.getLayoutParams().height = sideLength - 50;
                    } else {
                        mScannerView.getLayoutParams().height = sideLength - 200;
                    }
                    break;
                // Settings tab: only the settings layout is visible and both action bar items are
                // hidden.
                case R.id.navigation_notifications:
                    setTitle("Settings");

                    FragmentTransaction ft3 = getFragmentManager().beginTransaction();
                    ft3.hide(registeredDevicesLayout);
                    ft3.commit();

                    scanLayout.setVisibility(View.INVISIBLE);
                    mapToggleMenuItem.setVisible(false);
                    searchMenuItem.setVisible(false);
                    settingsLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    // Returning false for an unknown item leaves it unselected in the bar.
                    ret = false;
                    break;
            }

            return ret;
        }
    };

    @Override
    public void onBackPressed() {
        // Pop the fragment back stack if possible, otherwise move the task to the background
        int count = getFragmentManager().getBackStackEntryCount();
        // Popping an entry restores the action bar items and the bottom bar; with an empty stack
        // the task moves to the background instead of finishing this activity.
        if (count > 0) {
            getFragmentManager().popBackStack();
            mapToggleMenuItem.setVisible(true);
            searchMenuItem.setVisible(true);
            findViewById(R.id.navigation).setVisibility(View.VISIBLE);
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * The button text picks the mode. "Add Manually" (any case) sends a "Method" extra; any other
     * text, such as the add_rpd label set after a scan, sends the displayed MAC. The server goes
     * under "Server" with a capital S, unlike the other screens.
     */
    public void assignRPD(View v){
        // Show Assign RPD page
        Button aButton = (Button)v;
        Intent intent = new Intent(this, AssignRPDActivity.class);

        if(aButton.getText().toString().equalsIgnoreCase("Add Manually")) {
            intent.putExtra("Method", aButton.getText().toString());
        } else {
            TextView scanView = (TextView) findViewById(R.id.scanRPDResult);
            // getText gives a CharSequence, so the MAC is stored as a CharSequence extra holding
            // the formatted text from handleResult.
            intent.putExtra("MAC", scanView.getText());
        }
        // Pass the server on to the assign page
        intent.putExtra("Server", getIntent().getStringExtra("server"));
        startActivity(intent);
    }

    /**
     * Reverses what handleResult set up: hides the cancel button, clears the MAC field and resumes
     * the preview that handleResult stopped.
     */
    public void cancelScan(View v) {
        Button cancel = (Button) v;
        cancel.setVisibility(View.INVISIBLE);

        TextView macAddrView = (TextView) findViewById(R.id.scanRPDResult);
        macAddrView.setText("");

        // Set Button from add rpd to Manually Add
        Button mAddButton = (Button) findViewById(R.id.proceedButton);
        // assignRPD compares the button text with "Add Manually", so this resource's text decides
        // whether the next tap takes the manual path.
        mAddButton.setText(R.string.manual_add);

        // Restart camera preview
        mScannerView.resumeCameraPreview(this);
    }

    public  void showProfileDetail(View v){
        Intent profile_intent = new Intent(this, SettingsActivity.class);
        startActivity(profile_intent);
    }

    public void showAboutDetail(View v) {
        Intent about_intent = new Intent(this, AboutActivity.class);
        startActivity(about_intent);
    }

    /**
     * Confirms logout. Yes clears the cached inventory and opens the login screen; No only
     * dismisses the dialog.
     */
    public void showLogin(View v) {
        new AlertDialog.Builder(this)
                .setTitle("Confirmation")
                .setMessage("Do you want to log out?")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Need to clear memory
                                AppDelegate appDelegate = AppDelegate.getInstance();
                                if (appDelegate.getRpdInventory() != null) {
                                    appDelegate.getRpdInventory().clear();
                                }
                                // Return to login page
                                if (dialog instanceof AlertDialog) {
                                    AlertDialog alertDialog = (AlertDialog) dialog;
                                    Intent login_intent = new Intent(alertDialog.getContext(), LoginActivity.class);
                                    login_intent.putExtra("finish", true);
                                    // CLEAR_TASK together with NEW_TASK empties the existing task,
                                    // so Back from the login screen cannot return here; finish()
                                    // ends this activity as well.
                                    login_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                    // Open a new activity and closing the old activity.
                                    startActivity(login_intent);
                                    finish();
                                }
                            }})
                .setNegativeButton(android.R.string.no, null).show();
    }

    // Handle response from server of Normal Query RPD Inventory
    private Response.Listener<JSONObject> normalResponseHandler = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            QueryRpdInventoryResponse queryResponse = JsonHandler.convertJSONObjectToObject(QueryRpdInventoryResponse.class, response);

            // On success the inventory is stored in the shared delegate before the fragment is
            // told to update. A null inventory counts as zero, and five devices give the title
            // "Devices (5)".
            if (queryResponse.getStatus().equals(Status.SUCCESS)) {
                mAppDelegate.setRpdInventory(queryResponse.getRpdInventory());

                registeredDevicesLayout.updateDeviceList();

                if(queryResponse.getRpdInventory() != null) {
                    updateRpdNumber(queryResponse.getRpdInventory().size());
                } else {
                    updateRpdNumber(0);
                }
            } else {
                // On failure the server's message, or a fallback text when it is null, is logged
                // and shown in a toast; the title count is left unchanged.
                String errorMsg = queryResponse.getError().getErrorMessage();

                if (null == errorMsg) {
                    errorMsg = "Failed to get response from SmartPHY server!";
                }
                Log.i("Bad register Response", errorMsg);
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    };

    // Handle error response, including certificate/password change
    private Response.ErrorListener errorResponseHandler = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Throwable.toString starts with the class name, so an AuthFailureError is found by
            // text. That case marks the password as changed and logs out.
            String errorMessage = error.toString();

            if (null == errorMessage) {
                errorMessage = "Failed to get response from SmartPHY server!";
            }

            // detect password changed
            if (errorMessage.contains("AuthFailureError")) {
                Log.i("PWD has been changed.", errorMessage);
                AppDelegate.pwdChanged = true;
                AppDelegate.logoutForSecurity(MainActivity.this);
            }
            // detect certificate changed
            else if (error instanceof NoConnectionError) {
                Throwable cause = error.getCause();
                // A connection error caused by an SSL handshake failure is treated as a changed
                // certificate and also logs out. Every error path still shows the toast and resets
                // the count to zero.
                if (null != cause && cause instanceof SSLHandshakeException) {
                    Log.i("Certification changed.", errorMessage);
                    AppDelegate.certChanged = true;
                    AppDelegate.logoutForSecurity(MainActivity.this);
                }
            }

            Log.w("Bad register Response", errorMessage);
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
            updateRpdNumber(0);
        }
    };

    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The flag is set before the request so that the onResume caused by the permission dialog
     * skips asking again.
     */
    private void requestPermission() {
        permissionRequested = true;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // An empty result array, which the platform returns when the request is
                // interrupted, is ignored.
                if (grantResults.length > 0) {
                    // Only one permission was requested, so only the first result is read.
                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (cameraAccepted) {
                        Toast.makeText(getApplicationContext(), R.string.camera_permission, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.no_camera_permission, Toast.LENGTH_LONG).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // shouldShowRequestPermissionRationale is true after a plain denial
                            // but false once the user picks "don't ask again". Only in the first
                            // case is an OK/Cancel dialog shown, and OK asks again.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                showMessageOKCancel("You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                                                            REQUEST_CAMERA);
                                                }
                                            }
                                        });
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * OK runs the given listener; Cancel only dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new android.support.v7.app.AlertDialog.Builder(MainActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void handleResult(Result rawResult) {
        // The preview stops on the first result, so no more results arrive until cancelScan
        // resumes it.
        String result = rawResult.getText();

        Log.d("QRCodeScanner", rawResult.getText());
        Log.d("QRCodeScanner", rawResult.getBarcodeFormat().toString());

        mScannerView.stopCameraPreview();

        String msg;
        String mac;

        // Reset the inactivity timeout timer
        resetTimeoutTimer();

        // JSON content is tried first and its DM field gives the MAC. Otherwise a MAC is extracted
        // from free text, and if none is found the whole text is kept for validation.
        QRObject qrObject = JsonHandler.convertJSONStringToObject(QRObject.class, result);

        // Get MAC from JSON string or free string
        if (null != qrObject) {
            mac = qrObject.getDM();
        } else {
            mac = CommonUtil.extractMac(result);
            if (null == mac) {
                mac = result;
            }
        }

        // A valid MAC is shown formatted and the proceed button switches to add_rpd, which sends
        // assignRPD down the scanned path. An invalid one only triggers a toast.
        if(CommonUtil.isMacValid(mac)) {
            msg = "RPD " + mac + " scan successful";
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

            // Show the MAC address on screen
            TextView scanResult = (TextView) findViewById(R.id.scanRPDResult);
            scanResult.setText(CommonUtil.macFormat(mac));

            // Modify button text to "Add RPD"
            Button proceedButton = (Button) findViewById(R.id.proceedButton);
            String buttonTitle = getResources().getString(R.string.add_rpd);
            proceedButton.setText(buttonTitle);

        } else {
            msg = "Scan result: " + result + " is invalid";
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
        // Show the cancel button
        findViewById(R.id.cancelButton).setVisibility(View.VISIBLE);
    }

    /**
     * Returns 0 when there is no configuration, which stays below the threshold, so resetTextSize
     * then changes nothing.
     */
    private float getFontScale() {
        float fontSize = 0.0f;

        // Get the font size of device setting
        Configuration mCurConfig = getResources().getConfiguration();
        if(mCurConfig != null) {
            Log.w("MainActivity", "getFontSize(), Font size is " + mCurConfig.fontScale);
            fontSize = mCurConfig.fontScale;
        }
        return fontSize;
    }

    private void resetTextSize() {
        float devicefontSize = getFontScale();

        // With fontScale 1.3 or more the scan title is fixed at 27 sp. At 1.15 it keeps its layout
        // size.
        if(devicefontSize >= DEVICE_FONT_SIZE_THRESHOLD) {
            TextView scanTitle = (TextView) findViewById(R.id.scanRPDTitle);
            scanTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, APP_FONT_MAX_SIZE);

            Log.d("MainActivity", "Device font size is in max value " + devicefontSize + ", resize the scan title size to " +
                    APP_FONT_MAX_SIZE);
        }
    }

    /**
     * The title doubles as tab state for onCreateOptionsMenu: 12 gives "Devices (12)".
     */
    public void updateRpdNumber(Integer number) {
        rpdNumber = number;
        setTitle("Devices " + "(" + rpdNumber + ")");
    }

    public void refreshDeviceList() {
        // The request is asynchronous; the result arrives in normalResponseHandler or
        // errorResponseHandler, which update the fragment and the title count.
        mAppDelegate.queryRpdInventory(normalResponseHandler, errorResponseHandler);
    }

}
