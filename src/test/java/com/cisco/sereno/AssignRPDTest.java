/*
 * Robolectric tests of AssignRPDActivity against an RpdServer. Each test starts from login() in
 * the Session base, opens the assign screen through MainActivity's proceed button and types into
 * its fields. It then checks what reached the server, the dialogs and toasts, the name menu and
 * the geocoded address. Before each test the phone is granted fine location and placed at 37.408,
 * -121.952. Helpers use await until the activity's asynchronous answers have arrived.
 */
package com.cisco.sereno;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.cisco.sereno.popupMenu.MenuView;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import rpdserver.RpdServer;

@RunWith(RobolectricTestRunner.class)
public class AssignRPDTest extends Session {

    /**
     * The bare 12-digit form, which the server's records and the details extra use.
     */
    static final String MAC = "0c1f98253ab7";
    /**
     * Field ids for MAC, name and address; button ids for register and install.
     */
    static final int MACF = R.id.rpdEditText, NAME = R.id.mNameEditText, ADDR = R.id.addressEditText;
    static final int REG = R.id.registerRPDButton, INST = R.id.installRPDButton;

    @Implements(Geocoder.class)
    public static class Lake {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int n) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, "1 Lake Drive");
            return List.of(a);
        }
    }

    @Before
    public void placePhone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The name menu's distance groups depend on this position.
        place(37.408, -121.952);
    }

    static void place(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Feeds this fix to the shadow LocationManager as the phone's location.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
    }

    static Menu menu(AssignRPDActivity a) {
        ((MenuView) a.findViewById(R.id.menuView1)).getChildAt(0).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    static AssignRPDActivity open(MainActivity main, int rows) {
        main.findViewById(R.id.proceedButton).performClick();
        AssignRPDActivity a = next(main, AssignRPDActivity.class);
        // Reaching the expected group count shows that the activity's own queries have answered.
        await(() -> menu(a).size() == rows);
        return a;
    }

    static AssignRPDActivity open(MainActivity main) {
        // Four groups once a location is known: all names, names without GPS, within 1 mile and
        // within 5 miles.
        return open(main, 4);
    }

    static void type(AssignRPDActivity a, int field, String text) {
        // Appending one character at a time lets the field react to each change as typing would.
        for (char c : text.toCharArray()) {
            ((EditText) a.findViewById(field)).append("" + c);
        }
    }

    static String text(AssignRPDActivity a, int field) {
        return ((TextView) a.findViewById(field)).getText().toString();
    }

    static Intent submit(AssignRPDActivity a, int button) {
        // Earlier starts are cleared so the result is only what this click started. The wait ends
        // on a started activity or a dialog, and null comes back when only a dialog appeared.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(button).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static AlertDialog dialog(String message) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message must match exactly; the dialog is returned so the caller can press a button.
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        return d;
    }

    static String names(Menu m) {
        String s = "";
        for (int row = 0; row < m.size(); row++) {
            Menu sub = m.getItem(row).getSubMenu();
            // Builds one line per group, such as "\nNames without GPS:Spare Unit;".
            s += "\n" + m.getItem(row) + ":";
            for (int i = 0; i < sub.size(); i++) {
                s += sub.getItem(i) + ";";
            }
        }
        return s;
    }

    @Test
    public void registerAddsTheDeviceAndOpensItsDetails() {
        AssignRPDActivity a = open(login());
        type(a, MACF, MAC);
        // Typing reformats the MAC into dotted groups of four: 0c1f98253ab7 becomes
        // 0c1f.9825.3ab7.
        assertEquals("0c1f.9825.3ab7", text(a, MACF));
        Intent details = submit(a, REG);
        assertEquals(DeviceDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen gets the bare MAC, not the dotted form.
        assertEquals(MAC, details.getStringExtra("macAddress"));
        // A newly registered device has state Inventory on the server.
        assertEquals("Inventory", server.rpd(MAC).get("state").getAsString());
    }

    @Test
    public void installOfANamedDeviceAsksBeforeRenamingAndMovingIt() {
        MainActivity main = login();
        AssignRPDActivity a = open(main);
        type(a, MACF, MAC);
        type(a, NAME, "Old");
        assertEquals(MAC, submit(a, INST).getStringExtra("macAddress"));
        // A QR scan of the same MAC reopens the screen, which then shows the stored name Old.
        main.handleResult(new Result(MAC, null, null, BarcodeFormat.QR_CODE));
        AssignRPDActivity b = open(main);
        assertEquals("Old", text(b, NAME));
        ((EditText) b.findViewById(NAME)).setText("New");
        type(b, ADDR, "Pole 8");
        // Renaming an installed device asks first, so no activity starts until the positive button
        // is pressed.
        assertNull(submit(b, INST));
        dialog("RPD " + MAC + " already has name: Old, do you want to update the name?")
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(b).peekNextStartedActivity() != null);
        JsonObject rpd = server.rpd(MAC), gps = rpd.getAsJsonObject("gpsLocation");
        assertEquals("New", rpd.get("name").getAsString());
        assertEquals("Pole 8", gps.get("genericLocation").getAsString());
        // The install also stored the latitude set in placePhone.
        assertEquals(37.408, gps.get("latitude").getAsDouble(), 1e-9);
    }

    @Test
    public void refusalsAndServerFailuresAreShown() throws Exception {
        MainActivity main = login();
        // Two screens in one session: a registers the MAC, then b tries the same one.
        AssignRPDActivity a = open(main), b = open(main);
        // With only six digits, register is refused by a toast.
        type(a, MACF, "0c1f98");
        a.findViewById(REG).performClick();
        assertEquals("A valid MAC address is a 12-digit hexadecimal number, such as 0C1F98253AB7",
                ShadowToast.getTextOfLatestToast());
        // Appending the other six digits completes the MAC, so this click registers it.
        type(a, MACF, "253ab7");
        submit(a, REG);
        type(b, MACF, MAC);
        assertNull(submit(b, REG));
        dialog("RPD " + MAC + " already exists");
        server.stop();
        // A fresh server with another user; logging in with it and the Kong certificate leads to a
        // register attempt that the server refuses.
        server = RpdServer.start(0, "google", PASSWORD, "kong", "3.2.1", null);
        LoginActivity login = typeLogin("google", PASSWORD, CertEnum.Kong.ordinal());
        // Login must start MainActivity before the test can take it.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        AssignRPDActivity g = open(next(login, MainActivity.class));
        type(g, MACF, "a0f8497c1009");
        g.findViewById(REG).performClick();
        // This refusal comes in the server's answer and is shown as a toast.
        assertEquals("Demo User Cannot Register RPD Devices!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nameMenuListsNamesByPlaceAndFillsTheName() {
        MainActivity main = login();
        // The first answers come in another order than the slots, and the server's answers then refresh them.
        RequestQueue queue = AppDelegate.getInstance().getRequestQueue();
        // While the queue is stopped every request waits, so the slots can first be filled with
        // empty lists, out of order.
        queue.stop();
        AssignRPDActivity a = open(main, 0);
        for (int slot : new int[] {3, 2, 0, 1}) {
            a.updateChildMenu(slot, List.of());
        }
        // Restarting releases the held queries, whose answers must replace the empty lists.
        queue.start();
        // Groups appear in slot order; Spare Unit appears only under all names and names without
        // GPS, and the 1-mile list is a subset of the 5-mile list.
        await(() -> names(menu(a)).equals("\nAll names:Main Street North;Main Street South;Lakeside Node;Hilltop Node;Spare Unit;"
                + "\nNames without GPS:Spare Unit;\nWithin 1 mile:Main Street North;Main Street South;Lakeside Node;"
                + "\nWithin 5 miles:Main Street North;Main Street South;Lakeside Node;Hilltop Node;"));
        // A child's item id is its index within its group, so id 3 in the Within 5 miles group is
        // Hilltop Node.
        menu(a).getItem(3).getSubMenu().performIdentifierAction(3, 0);
        assertEquals("Hilltop Node", text(a, NAME));
        // Nothing near the phone: the server sends no list.
        place(0, 0);
        // After the move to 0, 0, the regex drops the lines starting with A or N, leaving both
        // distance groups empty.
        assertEquals("\nWithin 1 mile:\nWithin 5 miles:", names(menu(open(main))).replaceAll("\n[AN].*", ""));
    }

    @Test
    @Config(shadows = Lake.class)
    public void addressComesFromTheGeocoderAndFollowsTheGpsBox() {
        MainActivity main = login();
        // With location denied while the screen opens, only two groups appear.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AssignRPDActivity a = open(main, 2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Granting the permission and reporting it to the activity starts its location work, after
        // which the distance groups appear.
        a.onRequestPermissionsResult(2, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PERMISSION_GRANTED});
        await(() -> menu(a).size() == 4);
        // The activity's address lookup is only recorded as a started service, so it is built and
        // run here by hand.
        Intent lookup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(FetchAddressIntentService.class, lookup).create().get().onHandleIntent(lookup);
        // The Lake shadow's single line fills the address field.
        assertEquals("1 Lake Drive", text(a, ADDR));
        a.findViewById(R.id.updateGPSCheckBox).performClick();
        // Clicking the GPS box clears and disables the address field; a second click restores the
        // geocoded address.
        assertEquals("", text(a, ADDR));
        assertFalse(a.findViewById(ADDR).isEnabled());
        a.findViewById(R.id.updateGPSCheckBox).performClick();
        assertEquals("1 Lake Drive", text(a, ADDR));
    }
}
