/*
 * Fills a TableLayout row by row as server answers arrive. showDetails sets the state image and
 * adds name, MAC, state, address, position and one row per history entry; showDeviceInfo appends
 * six device-info rows. The two may be called in either order. mDetailsRows counts the details
 * rows so they are inserted at the top in order, while device-info rows always go to the end. Both
 * need onCreateView to have run first, since they use the views it looks up.
 */
package com.cisco.sereno;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cisco.sereno.RPDModel.DeviceInfo;
import com.cisco.sereno.RPDModel.GpsLocation;
import com.cisco.sereno.RPDModel.RPD;
import com.cisco.sereno.RPDModel.RpdHistory;
import com.cisco.sereno.Utils.CommonUtil;
import com.cisco.sereno.Utils.ResourcesUtil;

/**
 * A table of one RPD's details, its device info and its state history. "Show on map" hands the
 * RPD to the host activity, and appears only for an RPD with a position.
 */
public class DeviceDetailsTable extends Fragment {

    private OnFragmentInteractionListener mListener;
    private TableLayout mTable;
    private ImageView mStateImage;
    private View mMapButton;
    // Details rows go above the device info, whichever answer comes first.
    private int mDetailsRows;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_details, container, false);
        mTable = view.findViewById(R.id.detailsTable);
        mStateImage = view.findViewById(R.id.stateImageView);
        mMapButton = view.findViewById(R.id.showOnMapButton);
        return view;
    }

    public void showDetails(final RPD rpd) {
        mStateImage.setImageResource(ResourcesUtil.stateDrawable(rpd.getState()));
        addDetailsRow("Name", rpd.getNameUI());
        addDetailsRow("MAC", CommonUtil.macFormat(rpd.getMacAddress()));
        addDetailsRow("State", rpd.getState());
        GpsLocation gps = rpd.getGpsLocation();
        // A position needs both coordinates; a location with only an address shows "-" for
        // Position and gets no map button.
        boolean hasPosition = gps != null && gps.getLatitude() != null && gps.getLongitude() != null;
        // "-" is shown when there is no location or hasValue rejects its generic location.
        addDetailsRow("Address", gps != null && CommonUtil.hasValue(gps.getGenericLocation(), "") ? gps.getGenericLocation() : "-");
        addDetailsRow("Position", hasPosition ? gps.getLatitude() + ", " + gps.getLongitude() : "-");
        if (rpd.getStateHistory() != null) {
            // Each history entry becomes a row labelled with its formatted timestamp, in list
            // order, after the five fixed rows.
            for (RpdHistory history : rpd.getStateHistory()) {
                addDetailsRow(CommonUtil.dateFormat(history.getStateChangeTimestamp()), history.getState());
            }
        }
        // This code only ever makes the button visible; without a position it keeps the visibility
        // the layout gives it.
        if (hasPosition) {
            mMapButton.setVisibility(View.VISIBLE);
            mMapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener is null when the host does not implement the interface, and the
                    // tap then does nothing.
                    if (mListener != null) {
                        mListener.onFragmentInteraction(rpd);
                    }
                }
            });
        }
    }

    public void showDeviceInfo(DeviceInfo info) {
        addRow("Serial number", info.getSerialNumber());
        addRow("Hardware version", info.getHwVersion());
        addRow("Software version", info.getSwVersion());
        // Only the boot ROM version and model number are replaced by "-" when missing; the other
        // four values are passed as they are.
        addRow("Boot ROM version", info.getBootRomVersion() == null ? "-" : info.getBootRomVersion());
        addRow("Model number", info.getModelNumber() == null ? "-" : info.getModelNumber());
        addRow("Vendor", info.getVendorName());
    }

    private void addDetailsRow(String label, String value) {
        // Post-increment: the first details row goes at index 0, the next at 1, and so on.
        // Example: if the six info rows came first, "Name" is inserted at 0 and "MAC" at 1,
        // pushing the info rows down.
        addRow(label, value, mDetailsRows++);
    }

    private void addRow(String label, String value) {
        // -1 makes addView append at the end of the table.
        addRow(label, value, -1);
    }

    /**
     * Rows are built from the table's own context, so an answer that arrives after the screen
     * closed does no harm.
     */
    private void addRow(String label, String value, int index) {
        TableRow row = new TableRow(mTable.getContext());
        TextView labelView = new TextView(mTable.getContext());
        labelView.setText(label);
        // Padding is in pixels: 24 on the right separates the label from the value, and 8 below
        // spaces the rows.
        labelView.setPadding(0, 0, 24, 8);
        TextView valueView = new TextView(mTable.getContext());
        valueView.setText(value);
        row.addView(labelView);
        row.addView(valueView);
        // A non-negative index inserts before the row already at that position.
        mTable.addView(row, index);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(RPD item);
    }
}
