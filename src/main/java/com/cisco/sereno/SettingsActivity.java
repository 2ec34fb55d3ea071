/*
 * Shows the profile by reading the username and server that login stored in the AppDelegate
 * singleton and writing each into its labelled text view.
 */
package com.cisco.sereno;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The profile of the logged-in user: username and server.
 */
public class SettingsActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle("Profile");

        AppDelegate appDelegate = AppDelegate.getInstance();
        ((TextView) findViewById(R.id.usernameText)).setText("Username: " + appDelegate.getUsername());
        ((TextView) findViewById(R.id.serverText)).setText("Server: " + appDelegate.getServer());
    }
}
