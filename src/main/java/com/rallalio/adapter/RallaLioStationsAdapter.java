/*
 * Backs a list of stations with row views and two in-place filters. The list passed in is kept as
 * mAllData, while mData is a separate working copy. searchFilter and filterByMiles each clear
 * mData, refill it from mAllData and then notify the list to redraw, so the latest call replaces
 * the earlier filter instead of narrowing it. getView binds one mData entry into a recycled row.
 * It picks the uptime text, distance and a colored marker from the two status fields, and sets a
 * tap that swaps the container's fragment for a MapFragment given that station's coordinates.
 */
package com.rallalio.adapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallalio.R;
import com.rallalio.app.Constants;
import com.rallalio.app.RallaLio;
import com.rallalio.fragments.MapFragment;
import com.rallalio.model.StationData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RallaLioStationsAdapter extends BaseAdapter {

    /**
     * mAllData is the caller's own list, not a copy. mData is what getCount and getView read, and
     * it is the only list the filters clear.
     */
    private List<StationData> mData, mAllData;
    private Fragment fragment;
    private RallaLio mAppContext;

    public RallaLioStationsAdapter(Fragment fragment, List<StationData> mData) {
        this.mAllData = mData;
        this.mData = new ArrayList<>();
        this.mData.addAll(mAllData);
        this.fragment = fragment;
        // The fragment must already be attached, since getActivity() is dereferenced. The
        // application object must be RallaLio, or this cast throws ClassCastException.
        mAppContext = (RallaLio) fragment.getActivity().getApplication();

    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Keeps stations whose name, street, city or state contains the query as a substring, ignoring
     * case under the default locale; for example, "OAK" matches a city of "Oakland". An empty
     * query restores every station. The query and those four fields must be non-null.
     */
    public void searchFilter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        mData.clear();
        if (charText.length() == 0) {
            mData.addAll(mAllData);
        } else {
            System.out.println("---> " + mAllData.size());
            for (StationData wp : mAllData) {
                if (wp.getStationName().toLowerCase(Locale.getDefault()).contains(charText) || wp.getStreet().toLowerCase(Locale.getDefault()).
                        contains(charText) || wp.getCity().toLowerCase(Locale.getDefault()).
                        contains(charText) || wp.getState().toLowerCase(Locale.getDefault()).
                        contains(charText)) {
                    mData.add(wp);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Keeps stations whose distance from Constants.latitude/longitude is at most the limit. With
     * "25", a station at 25.0 is kept and one at 25.01 is not. Only the exact string "0" disables
     * the limit, so "0.0" keeps just stations at distance zero. A non-numeric limit or station
     * coordinate throws NumberFormatException.
     */
    public void filterByMiles(String miles) {
        double mil = 0;
        mData.clear();
        // "0" means no distance limit
        if (!miles.equals("0")) {
            for (StationData stationData : mAllData) {
                mil = mAppContext.distance(Constants.latitude, Constants.longitude, Double.parseDouble(stationData.getLatitude()), Double.parseDouble(stationData.getLongitude()));
                if (mil <= Double.parseDouble(miles)) {
                    mData.add(stationData);
                }
            }
        } else {
            mData.addAll(mAllData);
        }
        notifyDataSetChanged();

    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View rowView;
        // A recycled row is reused when given, so every field below is set again on each call.
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(fragment.getActivity());
            rowView = layoutInflater.inflate(R.layout.row_station_list, null);
        } else {
            rowView = view;
        }

        double mil = 0;
        TextView txtStationName = (TextView) rowView.findViewById(R.id.txt_station_name);
        TextView txtAddress = (TextView) rowView.findViewById(R.id.txt_address);
        TextView txtUpTime = (TextView) rowView.findViewById(R.id.txt_uptime);
        TextView txtDistance = (TextView) rowView.findViewById(R.id.txt_distance);
        TextView txtErrorMessage = (TextView) rowView.findViewById(R.id.txt_error_message);
        ImageView imgIcon = (ImageView) rowView.findViewById(R.id.img_icon);

        txtStationName.setText(mData.get(position).getStationName());
        txtAddress.setText(mData.get(position).getStreet() + ", " + mData.get(position).getCity() + ", " + mData.get(position).getState());
        // When only one uptime is non-zero, its raw string is shown alone. Otherwise both are
        // averaged: "90.00" and "80.00" give "85.00% Uptime ", and two "0.00" values give "0.00%
        // Uptime ". The test compares the exact text "0.00", so "0" counts as non-zero.
        if (!mData.get(position).getH70Uptime().equals("0.00") && mData.get(position).getH35Uptime().equals("0.00")) {
            txtUpTime.setText(mData.get(position).getH70Uptime());
        } else if (mData.get(position).getH70Uptime().equals("0.00") && !mData.get(position).getH35Uptime().equals("0.00")) {
            txtUpTime.setText(mData.get(position).getH35Uptime());
        } else {
            txtUpTime.setText(String.format("%.2f", (Float.parseFloat(mData.get(position).getH35Uptime()) + Float.parseFloat(mData.get(position).getH70Uptime())) / 2) + "% Uptime ");
        }

        // The stored coordinate strings are parsed on every bind. The result is shown with two
        // decimals above an "mi" label.
        mil = mAppContext.distance(Constants.latitude, Constants.longitude,
                Double.parseDouble(mData.get(position).getLatitude()),
                Double.parseDouble(mData.get(position).getLongitude()));

        txtDistance.setText(String.format("%.2f", mil) + "\nmi");
        // Cleared first because only the out-of-service and limited branches below set a message,
        // and a recycled row may still hold the old one.
        txtErrorMessage.setText("");

        // Order matters here. Both Online, or the only reported status Online, gives blue. Both
        // Offline, or the only one Offline, gives red. Any Limited, a mixed Online/Offline pair,
        // or any remaining Online gives yellow. What is left, such as two empty statuses, falls to
        // gray Coming Soon.
        if (mData.get(position).getH70Status().equals("Online") && mData.get(position).getH35Status().equals("Online")) {
            imgIcon.setImageResource(R.drawable.ic_tz_map_blue_marker);
        } else if (mData.get(position).getH70Status().equals("Offline") && mData.get(position).getH35Status().equals("Offline")) {
            imgIcon.setImageResource(R.drawable.ic_tz_map_red_marker);
            txtErrorMessage.setText("- Currently Out of Service");
        } else if ((mData.get(position).getH70Status().equals("Online") && mData.get(position).getH35Status().equals(""))
                || (mData.get(position).getH35Status().equals("Online") && mData.get(position).getH70Status().equals(""))) {
            imgIcon.setImageResource(R.drawable.ic_tz_map_blue_marker);
        } else if ((mData.get(position).getH70Status().equals("Offline") && mData.get(position).getH35Status().equals(""))
                || (mData.get(position).getH35Status().equals("Offline") && mData.get(position).getH70Status().equals(""))) {
            imgIcon.setImageResource(R.drawable.ic_tz_map_red_marker);
            txtErrorMessage.setText("- Currently Out of Service");
        } else if (mData.get(position).getH70Status().equals("Limited") || mData.get(position).getH35Status().equals("Limited")
                || (mData.get(position).getH70Status().equals("Online") && mData.get(position).getH35Status().equals("Offline"))
                || (mData.get(position).getH70Status().equals("Offline") && mData.get(position).getH35Status().equals("Online"))
                || (mData.get(position).getH70Status().equals("Online")) || (mData.get(position).getH35Status().equals("Online"))) {
            imgIcon.setImageResource(R.drawable.ic_tz_map_yellow_marker);
            txtErrorMessage.setText("Limited Service");
        } else {
            imgIcon.setImageResource(R.drawable.ic_tz_map_gray_marker);
            txtUpTime.setText("Coming Soon");
            // Appending does not pile up on a recycled row because the name was just reset above.
            txtStationName.append(" (Coming Soon)");
        }

        // A new listener is set on each bind, so the captured position belongs to the station now
        // shown. mData is read again at tap time.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes whatever fragment occupies container_body and hides the keyboard. A
                // second transaction then puts a MapFragment there, with the station's coordinate
                // strings as LATITUDE and LONGITUDE arguments.
                final Fragment mFragment = fragment.getActivity().getSupportFragmentManager().findFragmentById(R.id.container_body);
                FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                ft.remove(mFragment).commit();
                mAppContext.hideSoftKeyboard(fragment.getActivity());
                MapFragment mapFragment = new MapFragment();
                FragmentTransaction fragmentTransaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("LATITUDE", mData.get(position).getLatitude());
                bundle.putString("LONGITUDE", mData.get(position).getLongitude());
                mapFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.container_body, mapFragment);
                fragmentTransaction.commit();
            }
        });


        return rowView;
    }
}
