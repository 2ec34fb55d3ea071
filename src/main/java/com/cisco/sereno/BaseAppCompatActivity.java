/*
 * Base activity that returns the user to the login screen after 10 minutes without interaction.
 * The handler and callback are static and shared by all subclasses, so a touch or resume in any
 * activity restarts the same countdown. When the countdown fires, it clears the cached RPD
 * inventory and starts LoginActivity with clear-top and new-task flags, using the last stored
 * application context.
 */
package com.cisco.sereno;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class BaseAppCompatActivity extends AppCompatActivity {
    public static final long INACTIVITY_TIMEOUT = 600000;       // 10 minutes
    static Context currentContext;
    static Handler timeoutHandler = new Handler();
    static Runnable timeoutCallback = new Runnable() {
        @Override
        public void run() {
            Log.i("BaseAppCompatActivity", "no inactivity in 10 mins");
            AppDelegate appDelegate = AppDelegate.getInstance();
            if(appDelegate.getRpdInventory() != null) {
                appDelegate.getRpdInventory().clear();
            }

            Intent login_intent = new Intent(currentContext, LoginActivity.class);
            login_intent.putExtra("finish", true);
            login_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            currentContext.startActivity(login_intent);
        }
    };

    public BaseAppCompatActivity() {
    }

    /**
     * Removing first drops any pending callback, so the timeout then counts from this call.
     */
    public void resetTimeoutTimer() {
        timeoutHandler.removeCallbacks(timeoutCallback);
        Log.d("BaseAppCompatActivity", "removeCallbacks");
        timeoutHandler.postDelayed(timeoutCallback, INACTIVITY_TIMEOUT);
        Log.d("BaseAppCompatActivity", "timeoutHandler.postDelayed");
    }

    @Override
    public void onUserInteraction() {
        resetTimeoutTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        resetTimeoutTimer();        // reset timer once application is active again
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timeoutHandler.postDelayed(timeoutCallback, INACTIVITY_TIMEOUT);        // start the inactivity timer
        Log.i("BaseAppCompatActivity", "timeoutHandler.postDelayed");
        // Keeps the application context so the callback can still start an activity after this one
        // is gone; that is why it needs the new-task flag.
        currentContext = this.getApplicationContext();
    }
}
