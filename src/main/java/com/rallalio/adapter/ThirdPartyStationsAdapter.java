/*
 * Adapts a list of stations into rows with search and distance filtering. The constructor keeps
 * the given list as mAllData and copies it into mData. The two filter methods each rebuild mData
 * from the full list and call notifyDataSetChanged, so one filter overrides the other rather than
 * stacking. getView fills a recycled row with the address, a one-line distance and a green, red,
 * yellow or gray marker chosen from the two status strings, leaving uptime blank. Tapping a row
 * replaces the container's fragment with a MapFragment carrying that station's latitude and
 * longitude.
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

public class ThirdPartyStationsAdapter extends BaseAdapter {

    /**
     * mAllData refers to the caller's list, not a copy. Only mData, which getCount and getView
     * read, is cleared by filtering.
     */
    private List<StationData> mData, mAllData;
    private Fragment fragment;
    private RallaLio mAppContext;

    public ThirdPartyStationsAdapter(Fragment fragment, List<StationData> mData) {
        this.mAllData = mData;
        this.mData = new ArrayList<>();
        this.mData.addAll(mAllData);
        this.fragment = fragment;
        // Requires an attached fragment and a RallaLio application object; otherwise getActivity()
        // is null or the cast fails.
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
     * Substring match on name, street, city and state, lowercased with the default locale; for
     * example, "san" matches "San Jose". An empty query restores all stations. None of these
     * strings may be null.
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
     * Keeps stations at most the given distance from Constants.latitude/longitude; with "10", a
     * station at 9.99 stays and one at 10.5 is dropped. Only the literal "0" means no limit. A
     * non-numeric limit or coordinate throws NumberFormatException.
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
        // Cleared on every bind because only the gray branch below writes uptime text, and a
        // recycled row might still show it.
        txtUpTime.setText("");

        mil = mAppContext.distance(Constants.latitude, Constants.longitude,
                Double.parseDouble(mData.get(position).getLatitude()),
                Double.parseDouble(mData.get(position).getLongitude()));

        // Unlike the station-name layout's other use, the unit sits on the same line, as in "3.42
        // mi".
        txtDistance.setText(String.format("%.2f", mil) + " mi");
        txtErrorMessage.setText("");

        // Branch order decides the color. Both Online, or the only reported one Online, gives
        // green. Both Offline, or the only one Offline, gives red. Limited, a mixed pair or any
        // leftover Online gives yellow. Anything else, for example two empty statuses, gives gray
        // Coming Soon.
        if (mData.get(position).getH70Status().equals("Online") && mData.get(position).getH35Status().equals("Online")) {
            imgIcon.setImageResource(R.drawable.ic_map_green_marker);
            txtErrorMessage.setText("");
        } else if (mData.get(position).getH70Status().equals("Offline") && mData.get(position).getH35Status().equals("Offline")) {
            imgIcon.setImageResource(R.drawable.ic_map_red_marker);
            txtErrorMessage.setText("Currently Out of Service");
        } else if ((mData.get(position).getH70Status().equals("Online") && mData.get(position).getH35Status().equals(""))
                || (mData.get(position).getH35Status().equals("Online") && mData.get(position).getH70Status().equals(""))) {
            imgIcon.setImageResource(R.drawable.ic_map_green_marker);
            txtErrorMessage.setText("");
        } else if ((mData.get(position).getH70Status().equals("Offline") && mData.get(position).getH35Status().equals(""))
                || (mData.get(position).getH35Status().equals("Offline") && mData.get(position).getH70Status().equals(""))) {
            imgIcon.setImageResource(R.drawable.ic_map_red_marker);
            txtErrorMessage.setText("Currently Out of Service");
        } else if (mData.get(position).getH70Status().equals("Limited") || mData.get(position).getH35Status().equals("Limited")
                || (mData.get(position).getH70Status().equals("Online") && mData.get(position).getH35Status().equals("Offline"))
                || (mData.get(position).getH70Status().equals("Offline") && mData.get(position).getH35Status().equals("Online"))
                || (mData.get(position).getH70Status().equals("Online")) || (mData.get(position).getH35Status().equals("Online"))) {
            imgIcon.setImageResource(R.drawable.ic_map_yellow_marker);
            txtErrorMessage.setText("Limited Service");
        } else {
            imgIcon.setImageResource(R.drawable.ic_map_gray_marker);
            txtUpTime.setText("Coming Soon");
            // The name was reset by setText above, so the suffix appears once even on reused rows.
            txtStationName.append(" (Coming Soon)");
        }

        // Rebound on each getView so the final position matches the station displayed. The tap
        // reads mData at that moment.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current container_body fragment is removed in one commit and the keyboard
                // hidden. A separate transaction then installs the MapFragment with LATITUDE and
                // LONGITUDE string arguments.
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
