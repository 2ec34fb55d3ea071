/*
 * Shows RPDs from the shared AppDelegate inventory as table rows with name, formatted MAC and a
 * state icon, and reports taps to the fragment's listener. It keeps two lists: rpdInventory is the
 * full source the filter searches, and matchingRPD holds the rows on screen. Both start as the
 * same list object that AppDelegate holds. Filtering builds a new list for matchingRPD, while
 * reloadDataSet points both back at the current inventory without notifying.
 */
package com.cisco.sereno;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.cisco.sereno.RPDModel.RPD;
import com.cisco.sereno.Utils.CommonUtil;
import com.cisco.sereno.Utils.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceCellRecyclerViewAdapter extends RecyclerView.Adapter<DeviceCellRecyclerViewAdapter.ViewHolder> implements Filterable {

    private RPDFilter rpdFilter;
    private final DeviceCellFragment.OnFragmentInteractionListener mListener;
    private Context mContext;

    private Typeface mTypeface;
    /**
     * Also refreshed from AppDelegate every time a view holder is created.
     */
    private List<RPD> rpdInventory;
    /**
     * Null when the inventory was null, which getItemCount treats as an empty list.
     */
    private List<RPD> matchingRPD;

    DeviceCellRecyclerViewAdapter(Context context, DeviceCellFragment.OnFragmentInteractionListener listener, Typeface typeface) {
        mContext = context;
        mListener = listener;
        mTypeface = typeface;
        rpdInventory = AppDelegate.getInstance().getRpdInventory();
        matchingRPD = rpdInventory;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final TableRow view = (TableRow) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.device_cell, parent, false);
        // Refreshes only the filter's source; matchingRPD, which drives the rows, stays as it was.
        rpdInventory = AppDelegate.getInstance().getRpdInventory();

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The position indexes the filtered list, not the full inventory.
        holder.mItem = matchingRPD.get(position);
        holder.mIdView.setText(holder.mItem.getNameUI());
        holder.mIdView.setTypeface(mTypeface);
        String mac = holder.mItem.getMacAddressUI();

        holder.mContentView.setText(CommonUtil.macFormat(mac));
        holder.mContentView.setTypeface(mTypeface);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onFragmentInteraction(holder.mItem);
                }
            }
        });

        // The state string maps to a drawable id, which is resolved through the context given to
        // the constructor.
        int drawable = ResourcesUtil.stateDrawable(holder.mItem.getState());
        holder.mImageView.setImageDrawable(mContext.getDrawable(drawable));
    }

    @Override
    public int getItemCount() {
        return matchingRPD == null ? 0 : matchingRPD.size();
    }

    /**
     * Drops any active filter, and the caller has to notify the adapter for the rows to change.
     */
    public void reloadDataSet() {
        rpdInventory = AppDelegate.getInstance().getRpdInventory();
        matchingRPD = rpdInventory;
    }

    @Override
    public Filter getFilter() {

        // One filter is created lazily and reused for every query.
        if (rpdFilter == null) {
            rpdFilter = new RPDFilter();
        }

        return rpdFilter;
    }

    public class RPDFilter extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults searchResult = new FilterResults();
            if (rpdInventory != null) {
                if (constraint != null && constraint.length() > 0) {

                    // The query must be a String for this cast to work. Lower-casing it once here
                    // makes every field test case-insensitive.
                    constraint = ((String) constraint).toLowerCase();
                    List<RPD> toReturn = new ArrayList<>();

                    for (RPD returnObj : rpdInventory) {
                        // match against the MAC address, name and state
                        String mac = returnObj.getMacAddress();
                        String name = returnObj.getName();
                        // A row matches when its MAC, name or state contains the query; MAC and
                        // name may be null, but state must not be. For example, the query on keeps
                        // an RPD whose state is Online even when name and MAC don't match.
                        if ((mac != null && mac.toLowerCase().contains(constraint))
                                || (name != null && name.toLowerCase().contains(constraint))
                                || returnObj.getState().toLowerCase().contains(constraint)) {
                            toReturn.add(returnObj);
                        }
                    }
                    searchResult.values = toReturn;
                    searchResult.count = toReturn.size();
                } else {
                    searchResult.values = rpdInventory;
                    searchResult.count = rpdInventory.size();
                }
            }

            return searchResult;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed list with the filter's result, which may be the full
            // inventory list itself.
            matchingRPD = (List<RPD>) results.values;
            notifyDataSetChanged();
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TableRow mView;
        ImageView mImageView;
        final TextView mIdView;
        final TextView mContentView;
        RPD mItem;

        /**
         * All three child views are looked up once here, by id, from the device_cell layout.
         */
        ViewHolder(TableRow view) {
            super(view);
            mView = view;
            mImageView = (ImageView) view.findViewById(R.id.deviceStatusImageView);
            mIdView = (TextView) view.findViewById(R.id.deviceNameTextView);
            mContentView = (TextView) view.findViewById(R.id.deviceMacTextView);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
