/*
 * Fills a list of favourite stations, each row showing name, address, uptime, distance from the
 * shared Constants position, a status marker and a type icon. The constructor copies the given
 * list into mData, which getCount and getView read. A tap moves to the map in one of two ways.
 * Inside AccountFragment it sets static coordinates on AccountFragment and switches MainActivity
 * to tab 1. Anywhere else it replaces container_body with a MapFragment that carries LATITUDE and
 * LONGITUDE arguments. In both cases the fragment then found in container_body is removed in a
 * second transaction.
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
import com.rallalio.activity.MainActivity;
import com.rallalio.app.Constants;
import com.rallalio.app.RallaLio;
import com.rallalio.fragments.AccountFragment;
import com.rallalio.fragments.MapFragment;
import com.rallalio.model.StationData;

import java.util.ArrayList;
import java.util.List;

public class FavouriteStationsAdapter extends BaseAdapter {

    private List<StationData> mData;
    /**
     * Holds the caller's list reference, while mData is a separate copy, so later changes to the
     * caller's list do not change the row count.
     */
    private List<StationData> mAllData;
    private Fragment fragment;
    private RallaLio mAppContext;

    public FavouriteStationsAdapter(Fragment fragment, List<StationData> mData) {
        this.mAllData = mData;
        this.mData = new ArrayList<>();
        this.mData.addAll(this.mAllData);
        this.fragment = fragment;
        mAppContext = (RallaLio) fragment.getActivity().getApplication();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are built straight from mData, so list callers asking for items get null and id 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View mView = convertView;
        if (mView == null) {
            // Inflated with a null parent, so the row root's XML layout parameters are not
            // resolved against the list.
            mView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.row_fav_station_list, null);
        }
        TextView stationNameTxt = mView.findViewById(R.id.txt_station_name);
        TextView addressTxt = mView.findViewById(R.id.txt_address);
        TextView uptimeTxt = mView.findViewById(R.id.txt_uptime);
        TextView distanceTxt = mView.findViewById(R.id.txt_distance);
        TextView errorMessageTxt = mView.findViewById(R.id.txt_error_message);
        ImageView stationStatusImg = mView.findViewById(R.id.img_icon);
        ImageView markerTypeImg = mView.findViewById(R.id.img_fav_type);

        stationNameTxt.setText(mData.get(position).getStationName());
        addressTxt.setText(mData.get(position).getStreet() + ", " + mData.get(position).getCity() + ", " + mData.get(position).getState());

        // If only H70 is non-zero, or only H35 is non-zero, that raw string is shown with no
        // suffix. Otherwise the two are averaged, e.g. "98.50" and "97.00" give (98.50+97.00)/2 =
        // 97.75, shown as "97.75% Uptime ". Both "0.00" give "0.00% Uptime ". Both values must
        // parse as floats.
        if (!mData.get(position).getH70Uptime().equals("0.00") && mData.get(position).getH35Uptime().equals("0.00")) {
            uptimeTxt.setText(mData.get(position).getH70Uptime());
        } else if (mData.get(position).getH70Uptime().equals("0.00") && !mData.get(position).getH35Uptime().equals("0.00")) {
            uptimeTxt.setText(mData.get(position).getH35Uptime());
        } else {
            String uptime = String.format("%.2f", (Float.parseFloat(mData.get(position).getH35Uptime()) + Float.parseFloat(mData.get(position).getH70Uptime())) / 2) + "% Uptime ";
            uptimeTxt.setText(uptime);
        }

        // Station coordinate strings must parse as doubles; the result is formatted to two
        // decimals, e.g. 3.14159 becomes "3.14" above "mi".
        String distance = String.format("%.2f", mAppContext.distance(Constants.latitude, Constants.longitude, Double.parseDouble(mData.get(position).getLatitude()), Double.parseDouble(mData.get(position).getLongitude())));
        distanceTxt.setText(distance + "\nmi");

        // Recycled rows may still carry a previous station's message
        errorMessageTxt.setText("");

        // Stations flagged "0" use the tz marker set, with messages sometimes prefixed by a dash.
        // Other stations use the plain map markers and have their uptime cleared.
        if (mData.get(position).getIsRallaLioStation().equals("0")) {
            if (mData.get(position).getH70Status().equals("Online") && mData.get(position).getH35Status().equals("Online")) {
                stationStatusImg.setImageResource(R.drawable.ic_tz_map_blue_marker);
            } else if (mData.get(position).getH70Status().equals("Offline") && mData.get(position).getH35Status().equals("Offline")) {
                stationStatusImg.setImageResource(R.drawable.ic_tz_map_red_marker);
                errorMessageTxt.setText("- Currently Out of Service");
            } else if (mData.get(position).getH70Status().equals("Online") && mData.get(position).getH35Status().equals("") || mData.get(position).getH35Status().equals("Online") && mData.get(position).getH70Status().equals("")) {
                stationStatusImg.setImageResource(R.drawable.ic_tz_map_blue_marker);
            } else if (mData.get(position).getH70Status().equals("Offline") && mData.get(position).getH35Status().equals("") || mData.get(position).getH35Status().equals("Offline") && mData.get(position).getH70Status().equals("")) {
                stationStatusImg.setImageResource(R.drawable.ic_tz_map_red_marker);
                errorMessageTxt.setText("Currently Out of Service");
            } else if (mData.get(position).getH70Status().equals("Limited") || mData.get(position).getH35Status().equals("Limited") || (mData.get(position).getH70Status().equals("Online") && mData.get(position).getH35Status().equals("Offline")) || (mData.get(position).getH70Status().equals("Offline") && mData.get(position).getH35Status().equals("Online")) || mData.get(position).getH70Status().equals("Online") || mData.get(position).getH35Status().equals("Online")) {
                stationStatusImg.setImageResource(R.drawable.ic_tz_map_yellow_marker);
                errorMessageTxt.setText("- Limited Service");
            } else {
                stationStatusImg.setImageResource(R.drawable.ic_tz_map_gray_marker);
            }

        } else {
            // Overrides the uptime text set above.
            uptimeTxt.setText("");
            if (mData.get(position).getH70Status().equals("Online") && mData.get(position).getH35Status().equals("Online")) {
                stationStatusImg.setImageResource(R.drawable.ic_map_green_marker);
            } else if (mData.get(position).getH70Status().equals("Offline") && mData.get(position).getH35Status().equals("Offline")) {
                stationStatusImg.setImageResource(R.drawable.ic_map_red_marker);
                errorMessageTxt.setText("Currently Out of Service");
            } else if (mData.get(position).getH70Status().equals("Online") && mData.get(position).getH35Status().equals("") || mData.get(position).getH35Status().equals("Online") && mData.get(position).getH70Status().equals("")) {
                stationStatusImg.setImageResource(R.drawable.ic_map_green_marker);
            } else if (mData.get(position).getH70Status().equals("Offline") && mData.get(position).getH35Status().equals("") || mData.get(position).getH35Status().equals("Offline") && mData.get(position).getH70Status().equals("")) {
                stationStatusImg.setImageResource(R.drawable.ic_map_red_marker);
                errorMessageTxt.setText("Currently Out of Service");
            } else if (mData.get(position).getH70Status().equals("Limited") || mData.get(position).getH35Status().equals("Limited") || (mData.get(position).getH70Status().equals("Online") && mData.get(position).getH35Status().equals("Offline")) || (mData.get(position).getH70Status().equals("Offline") && mData.get(position).getH35Status().equals("Online")) || mData.get(position).getH70Status().equals("Online") || mData.get(position).getH35Status().equals("Online")) {
                stationStatusImg.setImageResource(R.drawable.ic_map_yellow_marker);
                errorMessageTxt.setText("Limited Service");
            } else {
                stationStatusImg.setImageResource(R.drawable.ic_map_gray_marker);
            }
        }
        // Type "0" shows a home icon, "1" a briefcase, and any other value a filled heart.
        if (mData.get(position).getType().equals("0")) {
            markerTypeImg.setImageResource(R.drawable.ic_blue_home);
        } else if (mData.get(position).getType().equals("1")) {
            markerTypeImg.setImageResource(R.drawable.ic_blue_briefcase);
        } else {
            markerTypeImg.setImageResource(R.drawable.ic_blue_heart_filled);
        }

        // Set on every bind, replacing the listener a recycled row had; the final position selects
        // the mData entry read on click.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAppContext.hideSoftKeyboard(fragment.getActivity());
                // An exact class comparison, so a subclass of AccountFragment takes the map
                // branch.
                if (fragment.getClass().equals(AccountFragment.class)) {
                    // The coordinates are handed over through static fields on AccountFragment
                    // before the tab switch.
                    AccountFragment.latitude = mData.get(position).getLatitude();
                    AccountFragment.longitude = mData.get(position).getLongitude();
                    AccountFragment.isFromAccount = true;
                    ((MainActivity) fragment.getActivity()).manageTabLayout(1);
                    MainActivity.mTabLayout.getTabAt(1).select();
                    // Removes whatever fragment sits in container_body after the tab switch.
                    Fragment manageFragment = fragment.getActivity().getSupportFragmentManager().findFragmentById(R.id.container_body);
                    fragment.getActivity().getSupportFragmentManager().beginTransaction().remove(manageFragment).commit();
                } else {
                    MapFragment mapFragment = new MapFragment();
                    FragmentTransaction mapTransaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("LATITUDE", mData.get(position).getLatitude());
                    bundle.putString("LONGITUDE", mData.get(position).getLongitude());
                    mapFragment.setArguments(bundle);
                    mapTransaction.replace(R.id.container_body, mapFragment).commit();
                    // commit only schedules the replace, so this lookup still returns the fragment
                    // currently in container_body, which the second transaction then removes.
                    Fragment manageFragment = fragment.getActivity().getSupportFragmentManager().findFragmentById(R.id.container_body);
                    fragment.getActivity().getSupportFragmentManager().beginTransaction().remove(manageFragment).commit();
                }
            }
        });
        return mView;
    }
}
