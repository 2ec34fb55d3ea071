/*
 * Robolectric tests of the device screens: the sorted inventory list, filtering as the user types,
 * the submitted-search screen, and the details table with its map link. Each test starts from
 * login() and reads widgets back through small helpers. list() lets the main looper run before
 * returning the RecyclerView. rows() and table() flatten rows into comparable strings or an
 * ordered label-to-value map, and open() clicks a row and waits until its details appear. Results
 * that arrive asynchronously are waited for through await before they are asserted.
 */
package com.cisco.sereno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.cisco.sereno.RPDModel.DeviceInfo;
import com.cisco.sereno.RPDModel.RPD;
import com.cisco.sereno.Utils.CommonUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest extends Session {

    private static RecyclerView list(MainActivity main) {
        // Running the main looper for 100 ms lets posted adapter updates and layout finish, so
        // callers see rows bound to the latest data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (RecyclerView) main.getFragmentManager().findFragmentById(R.id.deviceListView).getView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> rows(MainActivity main) {
        RecyclerView rv = list(main);
        List<String> out = new ArrayList<>();
        // Only attached children are read, so the result holds the rows laid out on screen, not
        // the adapter's full item count.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Each row becomes name, dotted MAC and the resource id its status icon was created
            // from, e.g. "Hilltop Node a0f8.497c.1004 " plus R.drawable.check, so one string
            // comparison covers all three.
            out.add(text(row, R.id.deviceNameTextView) + " " + text(row, R.id.deviceMacTextView) + " "
                    + shadowOf(((ImageView) row.findViewById(R.id.deviceStatusImageView)).getDrawable()).getCreatedFromResId());
        }
        return out;
    }

    @Test
    public void listShowsServerInventorySorted() {
        // The expected order is alphabetical by name, not by MAC: the 1004 device comes first and
        // 1005 last.
        assertEquals(List.of("Hilltop Node a0f8.497c.1004 " + R.drawable.check,
                "Lakeside Node a0f8.497c.1003 " + R.drawable.critical,
                "Main Street North a0f8.497c.1001 " + R.drawable.check,
                "Main Street South a0f8.497c.1002 " + R.drawable.transition,
                "Spare Unit a0f8.497c.1005 " + R.drawable.init), rows(login()));
    }

    /** Filter as on a phone, not inline: performFiltering on its own thread, results published on the main thread. */
    @Implements(Filter.class)
    public static class PlatformFilter {
        @RealObject
        Filter real;

        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            // Going through the @Direct reflector runs the framework's own Filter.filter body;
            // calling real.filter here would re-enter this shadow and recurse.
            reflector(FilterReflector.class, real).filter(constraint, listener);
        }
    }

    @ForType(Filter.class)
    interface FilterReflector {
        @Direct
        void filter(CharSequence constraint, Filter.FilterListener listener);
    }

    @Test
    @Config(shadows = PlatformFilter.class)
    public void typingFiltersByMacNameOrState() {
        MainActivity main = login();
        // Clicking the search action expands the search view so that its search_src_text field
        // exists to type into.
        main.findViewById(R.id.action_search).performClick();
        TextView query = main.findViewById(R.id.search_src_text);
        // These parallel arrays are read by one index. "c1004" expects only Hilltop Node although
        // its row shows a0f8.497c.1004, where that text does not occur, so the match must run on
        // the undotted MAC. "ONLINE" in capitals still finds two rows, and the empty query
        // restores all five.
        String[] typed = {"main", "c1004", "ONLINE", ""};
        String[] first = {"Main Street North", "Hilltop Node", "Hilltop Node", "Hilltop Node"};
        int[] count = {2, 1, 2, 5};
        for (int i = 0; i < typed.length; i++) {
            query.setText(typed[i]);
            // The lambda needs a final copy of the count. Waiting on the row count instead of
            // asserting at once allows for filtering that finishes on another thread.
            final int n = count[i];
            await(() -> rows(main).size() == n);
            assertEquals(first[i], text(list(main).getChildAt(0), R.id.deviceNameTextView));
        }
    }

    private static List<String> names(SearchActivity search) {
        List<String> out = new ArrayList<>();
        // A null adapter yields an empty list instead of a NullPointerException.
        for (int i = 0; search.getListAdapter() != null && i < search.getListAdapter().getCount(); i++) {
            out.add(search.getListAdapter().getItem(i).toString());
        }
        return out;
    }

    private static Intent search(String query) {
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    @Test
    public void submittedSearchListsExactMatchesAndKeepsTheList() {
        MainActivity main = login();
        // A device with a MAC but no name checks that counting and searching tolerate a missing
        // name.
        RPD nameless = new RPD();
        nameless.setMacAddress("a0f8497c1006");
        // The callback refreshes the main list once the add completes, after which the title
        // counts six devices.
        AppDelegate.getInstance().addRpdInventory(nameless, r -> main.refreshDeviceList(), null);
        await(() -> main.getTitle().toString().equals("Devices (6)"));
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class, search("ONLINE")).setup();
        SearchActivity search = c.get();
        // A submitted search for "ONLINE" still returns two names; the nameless device adds no
        // entry.
        assertEquals(List.of("Hilltop Node", "Main Street North"), names(search));
        search.findViewById(R.id.action_search).performClick();
        assertNotNull(search.findViewById(R.id.search_src_text));
        // newIntent reuses the open SearchActivity, so each query replaces the previous results.
        // The undotted MAC finds its device, while "main", which typed filtering matched twice,
        // finds nothing.
        c.newIntent(search("a0f8497c1002"));
        assertEquals(List.of("Main Street South"), names(search));
        c.newIntent(search("main"));
        assertEquals(List.of(), names(search));
        // Searching must not change the shared inventory or the main list; both still hold six
        // devices.
        assertEquals(6, AppDelegate.getInstance().getRpdInventory().size());
        assertEquals(6, rows(main).size());
        // A server with no RPDs sends no list, so an app started against it has no inventory at all.
        ReflectionHelpers.setField(AppDelegate.getInstance(), "rpdInventory", null);
        // With the inventory null, the search screen still opens and lists nothing.
        assertEquals(List.of(), names(Robolectric.buildActivity(SearchActivity.class, search("ONLINE")).setup().get()));
    }

    private static Map<String, String> table(DeviceDetailsActivity details) {
        return table((ViewGroup) details.findViewById(R.id.detailsTable));
    }

    private static Map<String, String> table(ViewGroup table) {
        // A LinkedHashMap keeps keys in row order, so keySet() gives the on-screen label order. A
        // repeated label keeps its first position while its value becomes the last one seen.
        Map<String, String> out = new LinkedHashMap<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            out.put(((TextView) row.getChildAt(0)).getText().toString(), ((TextView) row.getChildAt(1)).getText().toString());
        }
        return out;
    }

    private static DeviceDetailsActivity open(MainActivity main, int row) {
        list(main).getChildAt(row).performClick();
        DeviceDetailsActivity details = next(main, DeviceDetailsActivity.class);
        // Waiting for both State and Vendor keeps callers from reading a half-filled table.
        await(() -> table(details).containsKey("State") && table(details).containsKey("Vendor"));
        return details;
    }

    @Test
    public void rowOpensDetailsAndMap() {
        MainActivity main = login();
        // Index 2 of the sorted list is Main Street North.
        DeviceDetailsActivity details = open(main, 2);
        Map<String, String> t = table(details);
        assertEquals("Main Street North", details.getTitle().toString());
        // Timeline rows use the formatted timestamp as label and the event name as value.
        assertEquals("Installed", t.get(CommonUtil.dateFormat(1704103200000L)));
        assertEquals("Online", t.get(CommonUtil.dateFormat(1704103800000L)));
        assertEquals("ACM2201A0AB", t.get("Serial number"));
        assertEquals("RPD-2X2", t.get("Model number"));
        assertEquals("Pole 12, Main Street", t.get("Address"));
        details.findViewById(R.id.showOnMapButton).performClick();
        MapsActivity maps = next(details, MapsActivity.class);
        // The latitude travels as a string extra, and the map's camera then shows the matching
        // longitude within 1e-4.
        assertEquals("37.4102", maps.getIntent().getStringExtra("Latitude"));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The one-element array lets the async callback hand the map out of the lambda.
        await(() -> map[0] != null);
        assertEquals(-121.9531, map[0].getCameraPosition().target.longitude, 1e-4);

        // Row 4 is Spare Unit, which lacks position, serial and boot ROM values: the map button is
        // hidden and the missing fields show "-".
        details = open(main, 4);
        t = table(details);
        assertEquals(View.GONE, details.findViewById(R.id.showOnMapButton).getVisibility());
        String date = CommonUtil.dateFormat(1714557600000L);
        assertEquals(List.of("-", "-", "-", "Inventory"), List.of(t.get("Serial number"), t.get("Boot ROM version"), t.get("Position"), t.get(date)));
        List<String> labels = List.of("Name", "MAC", "State", "Address", "Position", date, "Serial number",
                "Hardware version", "Software version", "Boot ROM version", "Model number", "Vendor");
        // Comparing with keySet() checks the order of the twelve labels as well as their presence.
        assertEquals(labels, List.copyOf(t.keySet()));

        // The device info first, the server's answers after the screen closed: no harm, details rows still first.
        RequestQueue queue = AppDelegate.getInstance().getRequestQueue();
        // While the queue is stopped, the new screen's requests go unanswered until start() below.
        queue.stop();
        // A second details screen for the same device gets an empty DeviceInfo pushed straight
        // into its table fragment before any server answer.
        ActivityController<DeviceDetailsActivity> closed = Robolectric.buildActivity(DeviceDetailsActivity.class, details.getIntent()).setup();
        ((DeviceDetailsTable) closed.get().getFragmentManager().findFragmentById(R.id.deviceDetailsTable)).showDeviceInfo(new DeviceInfo());
        // The table view is kept past the activity's destruction so that late rows can still be
        // counted.
        ViewGroup rows = closed.get().findViewById(R.id.detailsTable);
        closed.pause().stop().destroy();
        // Restarting the queue delivers the held responses only after the screen is gone.
        queue.start();
        // The eighteen rows reduce to the same twelve labels because a repeated label stays at its
        // first position, so the order check shows that the details rows still come first.
        await(() -> rows.getChildCount() == 18);
        assertEquals(labels, List.copyOf(table(rows).keySet()));
    }
}
