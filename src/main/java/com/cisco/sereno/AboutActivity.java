/*
 * Shows the about screen. onCreate fills the app version label and a server version label read
 * from LoginActivity's static serverVersion. Each click handler makes its text view handle the
 * links inside it.
 */
package com.cisco.sereno;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

public class AboutActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        setTitle("About");

        TextView mVersion = (TextView) findViewById(R.id.appVersionText);
        mVersion.setText("Version 2.4.1");

        TextView mServerVersion = (TextView) findViewById(R.id.serverVersionText);
        mServerVersion.setText("Server Version " + LoginActivity.serverVersion);
    }

    public void launchTermsOfUse(View view){
        TextView mLink = (TextView) findViewById(R.id.termsText);
        // The null check covers a layout without that view, in which case the handler does
        // nothing.
        if (mLink != null){

            mLink.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void launchPrivacyPolicy(View view){
        TextView mLink = (TextView) findViewById(R.id.policyText);
        if (mLink != null){

            mLink.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
