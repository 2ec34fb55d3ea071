package com.cisco.sereno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import rpdserver.RpdServer;

/**
 * Shared by the tests: the RPD server stand-in with the sample inventory, logging in through
 * LoginActivity, and waiting for the server's answers on the main looper.
 */
public abstract class Session {

    static final String USER = "tech";
    static final String PASSWORD = "secret";
    RpdServer server;

    @Before
    public void startServer() throws Exception {
        server = RpdServer.start(0, USER, PASSWORD, "kong", "3.2.1", "stubs/rpdserver/inventory.json");
        AppDelegate.mAlertDialog = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Fills the login form and presses Login; certificate is a CertEnum position. */
    LoginActivity typeLogin(String user, String password, int certificate) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.serverEditText)).setText("localhost:" + server.port());
        ((EditText) login.findViewById(R.id.usernameEditText)).setText(user);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        ((Spinner) login.findViewById(R.id.certSpinner)).setSelection(certificate);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    /** The activity that the given one started last, created and resumed. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in as the stand-in's user and returns the main screen once its list is loaded. */
    MainActivity login() {
        final LoginActivity login = typeLogin(USER, PASSWORD, CertEnum.Kong.ordinal());
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        final MainActivity main = next(login, MainActivity.class);
        await(() -> main.getTitle().toString().equals("Devices (5)"));
        return main;
    }
}
