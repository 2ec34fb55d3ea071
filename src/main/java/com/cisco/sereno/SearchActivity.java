package com.cisco.sereno;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.widget.ArrayAdapter;

import com.cisco.sereno.RPDModel.RPD;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements support for retrieving information passed to the application searchable results
 */

public class SearchActivity extends ListActivity {

    private List<RPD> matchingRPDs;
    private ArrayAdapter<RPD> arrayAdapter;

    /**
     * Method to intialize the RPD inventory based on user account and render it as an array using an arrayadapter
     *
     * @param savedInstanceState contains the information of the bundle that has the previous state of the app
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // A list of its own, not AppDelegate's inventory, since handleIntent clears it before it
        // fills it with the search results.
        matchingRPDs = new ArrayList<>();
        arrayAdapter = new ArrayAdapter<>(this, R.layout.device_cell, R.id.deviceNameTextView, matchingRPDs);
        setListAdapter(arrayAdapter);
        handleIntent(getIntent());
    }


    /**
     * Method to handle the intent when user performs a search query in the search activity
     * and finds RPDs that have a matching text for the user query
     *
     * @param intent from the search activity that contains a user search query
     */
    private void handleIntent(Intent intent) {
        // clear any previous results
        matchingRPDs.clear();
        // use the built in constant intent.action.SEARCH and call the secondary procedure search rpd inventory to search by the user query.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            matchingRPDs = searchRPDInventory(query);
        }
        // update the list view with the search results
        if (matchingRPDs.size() > 0) {
            arrayAdapter = new ArrayAdapter<>(this, R.layout.device_cell, R.id.deviceNameTextView, matchingRPDs);
        } else {
            // With no matches the adapter is removed, so the list shows its empty state instead of
            // stale rows.
            arrayAdapter = null;
        }
        setListAdapter(arrayAdapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // called when a new search intent is delivered to this activity
        setIntent(intent);
        // setIntent makes getIntent return the latest search, and the results are rebuilt for each
        // new query.
        handleIntent(intent);
    }

    /**
     * @param menu the options menu into which the search action is inflated
     * @return true so that the menu is displayed
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar, menu);
        // Get the SearchView and set the searchableInfo
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return true;
    }

    /**
     * @param query the search query from the user on the search activity
     * @return a list of RPDs (matchingRPDs) that match the user query
     */
    public List<RPD> searchRPDInventory(String query) {
        List<RPD> rpdInventory = new ArrayList<>();
        if(AppDelegate.getInstance().getRpdInventory() != null) {
            rpdInventory = AppDelegate.getInstance().getRpdInventory();
        }
        List<RPD> toReturn = new ArrayList<>();
        for (RPD returnObj : rpdInventory) {
            // Only whole-value matches count, ignoring case: the query must equal a MAC address,
            // name or state exactly. For example "ab" does not match the name "abc", and a null
            // query matches nothing.
            if (returnObj.getMacAddress().equalsIgnoreCase(query) || (returnObj.getName() != null && returnObj.getName().equalsIgnoreCase(query)) || returnObj.getState().equalsIgnoreCase(query)) {
                toReturn.add(returnObj);
            }
        }
        return toReturn;
    }
}
