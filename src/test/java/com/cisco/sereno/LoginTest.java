/*
 * Robolectric tests of signing in and out against a local RpdServer: field validation, failed
 * logins, the settings pages, logout, the inactivity timeout and forced re-login after a
 * server-side change. Time advances by idling the main looper. Outcomes are read from toasts,
 * dialogs, field errors and the next started activity. The static LoginActivity.serverVersion
 * carries over between tests, so the test that checks it resets it first. backToLogin is the
 * shared check that a screen was sent back to login, with or without the inventory cleared.
 */
package com.cisco.sereno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rpdserver.RpdServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Session {

    @Test
    public void loginOpensTheDeviceList() {
        MainActivity main = login();
        // Five devices in the server inventory give the title count.
        assertEquals("Devices (5)", main.getTitle().toString());
        assertEquals("3.2.1", LoginActivity.serverVersion);
    }

    // Empty field, wrong password, untrusted certificate: a message each, nothing opened.
    @Test
    public void loginErrors() throws Exception {
        LoginActivity login = typeLogin(USER, "", CertEnum.Kong.ordinal());
        // An empty password gives an inline field error, not a toast.
        assertEquals("This field is required!", text(login, R.id.passwordEditText, true));
        typeLogin(USER, "wrong", CertEnum.Kong.ordinal());
        awaitToast("Wrong username or password!");
        server.stop();
        // The server restarts on a free port (port 0) with "tyk" while login still selects
        // CertEnum.Kong, and the test expects the certificate to be refused.
        server = RpdServer.start(0, USER, PASSWORD, "tyk", "3.2.1", null);
        typeLogin(USER, PASSWORD, CertEnum.Kong.ordinal());
        awaitToast("The server's certificate is not trusted!");
        // Only the two failures after validation produce toasts; the empty field added none.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    // Settings tab: Profile shows user and server, About the version from config.js.
    @Test
    public void profileAndAbout() {
        // Clearing the static value first makes the wait below depend on this session filling it,
        // not on an earlier test.
        LoginActivity.serverVersion = "";
        MainActivity main = settings();
        await(() -> !LoginActivity.serverVersion.isEmpty());
        // Settings buttons by index: 0 Profile, 1 About, 2 Logout.
        press(main, 0);
        SettingsActivity profile = next(main, SettingsActivity.class);
        assertEquals("Username: " + USER, text(profile, R.id.usernameText, false));
        assertEquals("Server: localhost:" + server.port(), text(profile, R.id.serverText, false));
        press(main, 1);
        assertEquals("Server Version 3.2.1", text(next(main, AboutActivity.class), R.id.serverVersionText, false));
    }

    // Logout, confirmed: login screen again, inventory gone, password asked again, no timeout there.
    @Test
    public void logout() {
        MainActivity main = settings();
        press(main, 2);
        yes();
        LoginActivity login = backToLogin(main, true);
        // The username survives logout while the password is emptied.
        assertEquals(USER, text(login, R.id.usernameEditText, false));
        assertEquals("", text(login, R.id.passwordEditText, false));
        // Clearing the start records means the check after ten idle minutes sees only activities
        // started in that span. Finding none shows that no inactivity timer runs on the login
        // screen.
        shadowOf(login).clearNextStartedActivities();
        idle(Duration.ofMinutes(10));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    // Ten minutes without input, counted from the last input, end the session.
    @Test
    public void inactivityTimeout() {
        MainActivity main = login();
        shadowOf(main).clearNextStartedActivities();
        idle(Duration.ofMinutes(9));
        // A key press at minute nine restarts the ten-minute count. One second short of ten
        // minutes after it, nothing has started; the next second returns to login, nineteen
        // minutes after login.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        idle(Duration.ofMinutes(10).minusSeconds(1));
        assertNull(shadowOf(main).peekNextStartedActivity());
        idle(Duration.ofSeconds(1));
        backToLogin(main, true);
    }

    // A password or certificate changed on the server: one dialog however many queries fail, with
    // its own reason; Yes opens login.
    @Test
    public void changedPasswordOrCertificate() throws Exception {
        MainActivity main = login();
        // Changing only the server's password makes the app's next queries fail.
        server.password = "other";
        forcedRelogin(main, "Password", 2);
        server.password = PASSWORD;
        main = login();
        int port = server.port();
        server.stop();
        // Reusing the same port keeps the app's requests reaching the restarted server.
        server = RpdServer.start(port, USER, PASSWORD, "tyk", "3.2.1", null);
        forcedRelogin(main, "Certificate", 2);
    }

    private void forcedRelogin(MainActivity main, String why, int queries) {
        // The counts are taken first so that dialogs and toasts from earlier steps are excluded.
        int dialogs = ShadowDialog.getShownDialogs().size();
        int toasts = ShadowToast.shownToastCount();
        // The home tab is selected once per expected failing query. Each failure must show a
        // toast, yet only one dialog may appear.
        for (int i = 0; i < queries; i++) {
            tab(main, R.id.navigation_home);
        }
        await(() -> ShadowToast.shownToastCount() == toasts + queries);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(why + " changed. Please re-login.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        yes();
        // cleared=false: a forced re-login leaves the inventory in place, unlike logout.
        backToLogin(main, false);
        // Clearing the records lets a later backToLogin on this same activity read its own start
        // record.
        shadowOf(main).clearNextStartedActivities();
    }

    private MainActivity settings() {
        MainActivity main = login();
        tab(main, R.id.navigation_notifications);
        assertEquals("Settings", main.getTitle().toString());
        return main;
    }

    private static void tab(MainActivity main, int id) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(id);
    }

    private static void press(MainActivity main, int button) {
        ((ViewGroup) main.findViewById(R.id.settingLayout)).getChildAt(button).performClick();
    }

    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the positive button before callers look for started
        // activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static void awaitToast(String msg) {
        await(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity a, int id, boolean error) {
        TextView v = a.findViewById(id);
        // error selects getError() over getText(); String.valueOf turns a null value into "null".
        return String.valueOf(error ? v.getError() : v.getText());
    }

    private static LoginActivity backToLogin(Activity from, boolean cleared) {
        // The login intent must carry finish=true; cleared says whether the inventory must be
        // empty at that moment.
        assertTrue(shadowOf(from).peekNextStartedActivity().getBooleanExtra("finish", false));
        assertEquals(cleared, AppDelegate.getInstance().getRpdInventory().isEmpty());
        return next(from, LoginActivity.class);
    }
}
