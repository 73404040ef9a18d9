/*
 * Shows station search results in a list, each row with the name, address, an uptime text and the
 * distance from the position in Constants. The distance comes from the application's distance
 * method. Row data is read from mData, which is never passed to ArrayAdapter, so getCount is
 * overridden to use it.
 */
package com.rallalio.adapter;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rallalio.R;
import com.rallalio.app.Constants;
import com.rallalio.app.RallaLio;
import com.rallalio.model.StationData;

import java.util.List;

public class SearchPlacesAdapter extends ArrayAdapter<StationData> {

    private Fragment fragment;
    private List<StationData> mData;
    private RallaLio mAppContext;

    public SearchPlacesAdapter(Fragment fragment, List<StationData> mData) {
        super(fragment.getActivity(), R.layout.row_search_places);
        this.mData = mData;
        this.fragment = fragment;
        // The application object must be a RallaLio, or this cast throws ClassCastException.
        mAppContext = (RallaLio) fragment.getActivity().getApplication();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused and only its texts are replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_search_places, null);
        }

        TextView txtStationName = (TextView) convertView.findViewById(R.id.txt_station_name);
        TextView txtAddress = (TextView) convertView.findViewById(R.id.txt_address);
        TextView txtUptime = (TextView) convertView.findViewById(R.id.txt_uptime);
        TextView txtDistance = (TextView) convertView.findViewById(R.id.txt_distance);

        txtStationName.setText(mData.get(position).getStationName());
        // The address is joined as "street, city, state".
        txtAddress.setText(mData.get(position).getStreet()+", "+mData.get(position).getCity()+", "+mData.get(position).getState());
        txtUptime.setText(mData.get(position).getH35Uptime());

        // The station's coordinates are stored as strings; a value that is not a number makes
        // parseDouble throw, and getView fails.
        double distance = mAppContext.distance(Constants.latitude, Constants.longitude, Double.parseDouble(mData.get(position).getLatitude()), Double.parseDouble(mData.get(position).getLongitude()));
        // The double is shown unrounded, so a distance of 2.5 appears as "2.5".
        txtDistance.setText(distance+"");

        return convertView;
    }
}
