/*
 * Lists stations with their current notification status. Each row shows the station name and
 * address, a marker icon and a bold, coloured status message. Two fields choose the marker and
 * message: getIsRallaLioStation selects one of two marker sets, and getNotificationStatus selects
 * the colour within the set. Uptime and distance are always shown empty.
 */
package com.rallalio.adapter;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallalio.R;
import com.rallalio.app.RallaLio;
import com.rallalio.model.StationData;

import java.util.List;

public class StationNotificationAdapter extends BaseAdapter {

    private Fragment fragment;
    private List<StationData> mData;
    private RallaLio mAppContext;

    public StationNotificationAdapter(Fragment fragment, List<StationData> mData){
        this.mData = mData;
        this.fragment = fragment;
        mAppContext = (RallaLio)fragment.getActivity().getApplication();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        // Items are not exposed through the adapter; code that needs a row's station must read it
        // from the list directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates only when there is no recycled row; a reused row has all its fields reset
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.row_notification_list, null);
        }

        TextView txtStationName = (TextView) convertView.findViewById(R.id.txt_station_name);
        TextView txtAddress = (TextView) convertView.findViewById(R.id.txt_address);
        TextView txtUptime = (TextView) convertView.findViewById(R.id.txt_uptime);
        TextView txtDistance = (TextView) convertView.findViewById(R.id.txt_distance);
        TextView txtErrorMessage = (TextView) convertView.findViewById(R.id.txt_error_message);
        ImageView imgMarker = (ImageView) convertView.findViewById(R.id.img_icon);

        txtStationName.setText(mData.get(position).getStationName());
        txtAddress.setText(mData.get(position).getStreet()+", "+mData.get(position).getCity()+", "+mData.get(position).getState());
        // Uptime and distance are cleared on every bind and never filled.
        txtUptime.setText("");

        txtDistance.setText("");
        // Cleared too, for a status that sets neither the marker nor the message below.
        imgMarker.setImageDrawable(null);
        txtErrorMessage.setText("");

        // Only "0" picks the first marker set; any other value picks the second. A null value
        // makes equals throw NullPointerException.
        if(mData.get(position).getIsRallaLioStation().equals("0")){

            // The status match is exact and case-sensitive; a value such as "online" matches no
            // branch, so the row has no marker and no message.
            if(mData.get(position).getNotificationStatus().equals("Online")){

                imgMarker.setImageResource(R.drawable.ic_tz_map_blue_marker);
                // The message text is placed into HTML unchanged, so any markup in it is
                // interpreted by Html.fromHtml.
                txtErrorMessage.setText(Html.fromHtml("<b><font color='#009900'>"+mData.get(position).getTextNotification()+"</font></b>"));

            }else if(mData.get(position).getNotificationStatus().equals("Offline")){

                imgMarker.setImageResource(R.drawable.ic_tz_map_red_marker);
                // Offline stations get a red marker and a red message.
                txtErrorMessage.setText(Html.fromHtml("<b><font color='#FC0001'>"+mData.get(position).getTextNotification()+"</font></b>"));

            }else if(mData.get(position).getNotificationStatus().equals("Limited")){

                imgMarker.setImageResource(R.drawable.ic_tz_map_yellow_marker);
                // Limited gets a yellow marker, but its message uses the same green as Online.
                txtErrorMessage.setText(Html.fromHtml("<b><font color='#009900'>"+mData.get(position).getTextNotification()+"</font></b>"));

            }

        }else {
            txtUptime.setText("");
            if(mData.get(position).getNotificationStatus().equals("Online")){

                // This set uses a green marker for Online, where the first set uses blue.
                imgMarker.setImageResource(R.drawable.ic_map_green_marker);
                txtErrorMessage.setText(Html.fromHtml("<b><font color='#009900'>"+mData.get(position).getTextNotification()+"</font></b>"));

            }else if(mData.get(position).getNotificationStatus().equals("Offline")){

                imgMarker.setImageResource(R.drawable.ic_map_red_marker);
                txtErrorMessage.setText(Html.fromHtml("<b><font color='#FC0001'>"+mData.get(position).getTextNotification()+"</font></b>"));

            }else if(mData.get(position).getNotificationStatus().equals("Limited")){

                // The colours match the first set, with a yellow marker and a green message for
                // Limited.
                imgMarker.setImageResource(R.drawable.ic_map_yellow_marker);
                txtErrorMessage.setText(Html.fromHtml("<b><font color='#009900'>"+mData.get(position).getTextNotification()+"</font></b>"));

            }
        }

        return convertView;
    }
}
