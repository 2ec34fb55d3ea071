/*
 * Robolectric tests of the map screen, opened from the devices list, from a device's details, and
 * with or without location permission. read() obtains the GoogleMap through getMapAsync into the
 * gmap field and waits until it arrives, so each test asserts on the map of the screen it just
 * opened. Markers, the info window, the radius submenu and the camera are checked through that
 * field. assertCamera compares position within 1e-4 and zoom within 0.01.
 */
package com.cisco.sereno;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MapsTest extends Session {

    /**
     * Shared between read() and the tests, and valid only after read() returns.
     */
    private GoogleMap gmap;

    private MapsActivity open(MainActivity main) {
        // The toggle must be visible in the options menu before it is clicked.
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.action_toggle_map).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_toggle_map);
        return read(next(main, MapsActivity.class));
    }

    private MapsActivity read(MapsActivity map) {
        // Resetting first keeps the wait below from passing on a map left by an earlier open.
        gmap = null;
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(g -> gmap = g);
        await(() -> gmap != null);
        return map;
    }

    private static void assertCamera(GoogleMap g, double lat, double lon, double zoom) {
        CameraPosition cp = g.getCameraPosition();
        assertEquals(lat, cp.target.latitude, 1e-4);
        assertEquals(lon, cp.target.longitude, 1e-4);
        assertEquals(zoom, cp.zoom, 0.01);
    }

    // Devices tab → map: markers by state, info window, tap to details, radius re-zoom, List closes.
    @Test
    public void mapFromDevicesTab() {
        MapsActivity map = open(login());
        Set<String> marks = new TreeSet<>();
        Marker lake = null;
        for (Marker m : gmap.getMarkers()) {
            // Each marker is recorded as tag=icon resource in a sorted set, so marker order does
            // not matter; the tag is the undotted MAC.
            marks.add(m.getTag() + "=" + m.getIcon().getResourceId());
            if ("a0f8497c1003".equals(m.getTag())) lake = m;
        }
        // Four markers for five devices: a0f8497c1005 has none. Green, blue and red follow the
        // list's check, transition and critical icons.
        assertEquals(new TreeSet<>(Arrays.asList(
                "a0f8497c1001=" + R.drawable.location_green,
                "a0f8497c1002=" + R.drawable.location_blue,
                "a0f8497c1003=" + R.drawable.location_red,
                "a0f8497c1004=" + R.drawable.location_green)), marks);

        // The info window for the Lakeside marker is built directly from the adapter, without
        // being shown.
        View w = gmap.getInfoWindowAdapter().getInfoWindow(lake);
        assertEquals("Lakeside Node", ((TextView) w.findViewById(R.id.rpdInfoTitle)).getText().toString());
        assertEquals(R.drawable.critical, shadowOf(((ImageView) w.findViewById(R.id.rpdInfoImageView)).getDrawable()).getCreatedFromResId());
        // Invoking the click listener opens details for the marker's MAC.
        gmap.getOnInfoWindowClickListener().onInfoWindowClick(lake);
        assertEquals("a0f8497c1003", next(map, DeviceDetailsActivity.class).getIntent().getStringExtra("macAddress"));

        // The camera is moved away first so the re-zoom can be seen to keep the current centre.
        gmap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(37.5, -122.0)));
        Menu menu = shadowOf(map).getOptionsMenu();
        Menu radius = menu.findItem(R.id.action_change_radius).getSubMenu();
        ((MenuBuilder) radius).performItemAction(radius.getItem(0), 0);
        assertCamera(gmap, 37.5, -122.0, 9.99);
        assertEquals("20 miles", menu.findItem(R.id.action_change_radius).getTitle().toString());
        assertFalse(map.isFinishing());
        // The List action finishes the map instead of starting another screen.
        menu.performIdentifierAction(R.id.action_toggle_list, 0);
        assertTrue(map.isFinishing());
    }

    // Details' "Show on map" → camera at the device, zoom 11.
    @Test
    public void mapFromDetailsCentresOnDevice() {
        MainActivity main = login();
        // The Hilltop RPD from the shared inventory is passed straight in, as a list click would
        // pass it.
        main.onFragmentInteraction(AppDelegate.getInstance().getRpdInventory().stream()
                .filter(r -> r.getName().equals("Hilltop Node")).findFirst().get());
        DeviceDetailsActivity details = next(main, DeviceDetailsActivity.class);
        View button = details.findViewById(R.id.showOnMapButton);
        // The button's click listener is attached asynchronously, so the test waits for it before
        // clicking.
        await(button::hasOnClickListeners);
        button.performClick();
        read(next(details, MapsActivity.class));
        assertCamera(gmap, 37.3382, -121.8863, 11);
    }

    // With permission and a GPS fix the camera centres on it with my-location on; without, no layer.
    @Test
    public void locationPermission() {
        MainActivity main = login();
        Application app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.0);
        fix.setLongitude(-121.5);
        // A last-known GPS location at 37.0, -121.5 is where the camera should centre when
        // permission is granted.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        open(main);
        assertCamera(gmap, 37.0, -121.5, 11);
        assertTrue(gmap.isMyLocationEnabled());
        // With permission denied, the my-location layer stays off, yet all four markers still
        // appear.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        open(main);
        assertFalse(gmap.isMyLocationEnabled());
        assertEquals(4, gmap.getMarkers().size());
    }
}
