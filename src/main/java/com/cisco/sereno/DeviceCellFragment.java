/*
 * Shows the device inventory as a RecyclerView list. onCreateView builds the adapter with the host
 * activity as tap listener and a Roboto Light typeface. The host later calls updateDeviceList to
 * reload and redraw the rows, or filterSearch to narrow them by a query. Both of these use
 * mAdapter, so they only work after onCreateView has run.
 */
package com.cisco.sereno;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.sereno.RPDModel.RPD;

/**
 * The Devices tab: AppDelegate's inventory as a list. Rows are handed to the host activity when
 * tapped.
 */
public class DeviceCellFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private DeviceCellRecyclerViewAdapter mAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host becomes the listener only if it implements the interface; otherwise mListener
        // stays null and is handed to the adapter as is.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        // onAttach runs before onCreateView, so mListener is already set, or null, when the
        // adapter gets it.
        mAdapter = new DeviceCellRecyclerViewAdapter(context, mListener, typeface);
        recyclerView.setAdapter(mAdapter);
        return recyclerView;
    }

    public void updateDeviceList() {
        // Reloading alone does not redraw; notifyDataSetChanged makes the list rebind every row.
        mAdapter.reloadDataSet();
        mAdapter.notifyDataSetChanged();
    }

    public void filterSearch(String query) {
        mAdapter.getFilter().filter(query);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(RPD item);
    }
}
