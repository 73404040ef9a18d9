/*
 * Shows the stations held in the shared Constants.stationList as map markers and fills a bottom
 * sheet with the details of the station whose info window is tapped. onCreateView reads the
 * optional location arguments, and initControls binds the views and asks for the map. When the map
 * arrives, onMapReady stores it and calls setMarkers, which draws the markers, tags each one with
 * its list index and installs the map listeners. Tapping an info window copies that station into
 * mStationData before setBottomSheetData reads it, and the favourite popup sends set or remove
 * requests that update the list entry at the remembered index. Location changes write the static
 * Constants coordinates, which the distance text, the my-location button and the directions link
 * all read.
 */
package com.rallalio.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rallalio.R;
import com.rallalio.activity.LoginActivity;
import com.rallalio.app.Constants;
import com.rallalio.app.SessionManager;
import com.rallalio.app.RallaLio;
import com.rallalio.callbacks.ReqResAPICallBacks;
import com.rallalio.callbacks.ReqRespCallBack;
import com.rallalio.model.StationData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * One instance serves three roles: it is the map-ready callback passed to getMapAsync, the
 * my-location listener, and the click listener for the search field, favourite icon, menu icon,
 * my-location button and directions icon.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMyLocationChangeListener,
        View.OnClickListener {
    private MapView mMapView;
    private EditText mSearchEdt;
    private ImageView mMarkerImg, mFavTypeImg;
    /**
     * Assigned only in onMapReady, so it is null from view creation until the map is delivered.
     */
    private GoogleMap mMap;
    private RallaLio mAppContext;
    /**
     * Station currently shown in the bottom sheet; set only by an info window click, so it is null
     * before the first one. stationOptions, the favourite popup handlers and the directions click
     * all read it.
     */
    private StationData mStationData;
    /**
     * Raw strings from the fragment arguments, parsed with Double.parseDouble in setMarkers;
     * whether mAddress is null decides between a plain zoom and a pink pinned marker.
     */
    private String mLatitude, mLongitude, mAddress;
    private BottomSheetBehavior mBottomSheetBehavior;
    private LinearLayout mOtherStationInfoLL, mBottomSheetLayout;
    private TextView mStationNameTxt, mUptimeTxt, mStationStatusTxt, mAddressTxt, mDistanceTxt, mPumpTimingTxt;
    /**
     * Index into Constants.stationList of the station last opened from an info window, or -1
     * before any has been; the favourite requests capture it.
     */
    private int selectMarkerPosition = -1;
    /**
     * Session details read once at creation; only the "user_id" entry is used, as the user sent
     * with favourite requests.
     */
    private HashMap<String, String> mUserDetails;
    private SessionManager sessionManager;


    /**
     * Inflates the layout, reads the location arguments, may stack a DrawerFragment, and then
     * wires the views through initControls.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        // This cast only works when the application class is RallaLio.
        mAppContext = (RallaLio) getActivity().getApplication();
        sessionManager = new SessionManager(getActivity());
        mUserDetails = sessionManager.getUserDetails();
        // With no arguments the three location fields stay null, so setMarkers neither zooms to a
        // passed location nor adds the pink marker.
        if (getArguments() != null) {
            mLatitude = getArguments().getString("LATITUDE");
            mLongitude = getArguments().getString("LONGITUDE");
            mAddress = getArguments().getString("ADDRESS");
            // Checking for null first keeps equals from throwing when no "POSITION" was passed;
            // only the value "5" adds a DrawerFragment on top of container_body.
            if (getArguments().getString("POSITION") != null)
                if (getArguments().getString("POSITION").equals("5")) {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    DrawerFragment drawerFragment = new DrawerFragment();
                    fragmentTransaction.add(R.id.container_body, drawerFragment);
                    fragmentTransaction.commit();
                }
            // The shared flag is cleared only when arguments were supplied; without arguments it
            // keeps its previous value.
            AccountFragment.isFromAccount = false;
        }
        // Runs after the arguments are read so that the search field can show mAddress.
        initControls(view, savedInstanceState);
        setHasOptionsMenu(false);
        return view;
    }

    /**
     * Binds every view this fragment uses, starts the MapView and sends map readiness back to this
     * instance through onMapReady.
     */
    private void initControls(View view, Bundle savedInstanceState) {
        // Gets the MapView from the XML layout and creates it
        mMapView = view.findViewById(R.id.map);
        // MapView does not follow the fragment lifecycle by itself. It needs onCreate with the
        // saved state, and onResume so the map starts drawing; the fragment's onResume, onPause
        // and onDestroy hand on the rest.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        // The map is delivered later through onMapReady; no markers are drawn and mMap stays null
        // until then.
        mMapView.getMapAsync(this);
        try {
            // A failure here is printed and ignored, so the rest of the view setup still runs.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSearchEdt = view.findViewById(R.id.edt_search);
        // Shows the address passed in the arguments, if any; taps open the search drawer through
        // onClick.
        mSearchEdt.setText(mAddress);
        mSearchEdt.setOnClickListener(this);
        mOtherStationInfoLL = view.findViewById(R.id.ll_other_station_info);
        mBottomSheetLayout = view.findViewById(R.id.linear_layout_bottom_sheet);
        // BottomSheetBehavior.from needs the layout to be a child of a CoordinatorLayout with a
        // bottom sheet behavior, and throws otherwise.
        mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetLayout);
        mStationNameTxt = view.findViewById(R.id.txt_station_name);
        mUptimeTxt = view.findViewById(R.id.txt_uptime);
        mStationStatusTxt = view.findViewById(R.id.txt_station_status);
        mAddressTxt = view.findViewById(R.id.txt_address);
        mDistanceTxt = view.findViewById(R.id.txt_distance);
        mPumpTimingTxt = view.findViewById(R.id.txt_pump_timing);
        mMarkerImg = view.findViewById(R.id.img_icon);
        mFavTypeImg = view.findViewById(R.id.img_fav_type);
        // These clicks are all routed by view id in onClick.
        mFavTypeImg.setOnClickListener(this);
        view.findViewById(R.id.img_menu).setOnClickListener(this);
        view.findViewById(R.id.btn_my_location).setOnClickListener(this);
        view.findViewById(R.id.img_popup_direction).setOnClickListener(this);
    }

    /**
     * set values on bottom sheet
     * @param marker selected marker
     */
    @SuppressLint("SetTextI18n")
    private void setBottomSheetData(Marker marker) {
        mStationNameTxt.setText(mStationData.getStationName());
        mAddressTxt.setText(mStationData.getStreet() + "\n" + mStationData.getCity() + ", " + mStationData.getState());
        // Distance runs from the last my-location fix stored in Constants to the station,
        // formatted with two decimals in the default locale, for example 3.14159 becomes "3.14
        // mi".
        mDistanceTxt.setText(String.format("%.2f", mAppContext.distance(Constants.latitude, Constants.longitude,
                Double.parseDouble(mStationData.getLatitude()), Double.parseDouble(mStationData.getLongitude()))) + " mi");
        // Exact string comparison picks the uptime: if only H35 is "0.00" the H70 value is shown,
        // if only H70 is "0.00" the H35 value is shown, otherwise the two are averaged. For
        // example "90.00" and "80.00" give (90+80)/2 = "85.00% Uptime", and both "0.00" give
        // "0.00% Uptime". A value such as "0" does not count as zero and falls through to the
        // average.
        if (!mStationData.getH70Uptime().equals("0.00") && mStationData.getH35Uptime().equals("0.00")) {
            mUptimeTxt.setText(mStationData.getH70Uptime() + "% Uptime");
        } else if (mStationData.getH70Uptime().equals("0.00") && !mStationData.getH35Uptime().equals("0.00")) {
            mUptimeTxt.setText(mStationData.getH35Uptime() + "% Uptime");
        } else {
            mUptimeTxt.setText(String.format("%.2f", (Float.parseFloat(mStationData.getH70Uptime()) + Float.parseFloat(mStationData.getH35Uptime())) / 2) + "% Uptime");
        }

        // The views are reused between stations, and a "Coming Soon" station hides these two, so
        // each call makes them visible again before the branches below decide.
        mUptimeTxt.setVisibility(View.VISIBLE);
        mStationStatusTxt.setVisibility(View.VISIBLE);
        // Any other value, such as "" after a removal, shows the empty heart and clears the tag.
        switch (mStationData.getFavouriteType()) {
            case "0":
                mFavTypeImg.setImageResource(R.drawable.ic_white_home);
                mFavTypeImg.setTag(0);
                break;
            case "1":
                mFavTypeImg.setImageResource(R.drawable.ic_white_briefcase);
                mFavTypeImg.setTag(1);
                break;
            case "2":
                mFavTypeImg.setImageResource(R.drawable.ic_white_heart_filled);
                mFavTypeImg.setTag(2);
                break;
            default:
                mFavTypeImg.setImageResource(R.drawable.ic_white_heart_outline);
                mFavTypeImg.setTag(null);
                break;
        }
        // Stations marked "0" use the tz_ marker images and show the extra info row with uptime;
        // "1" stations hide both. Any other value runs neither branch, so the marker image and
        // status text keep whatever the previous station set.
        if (mStationData.getIsRallaLioStation().equals("0")) {
            mOtherStationInfoLL.setVisibility(View.VISIBLE);
            // Order matters in this ladder. Both Online gives blue, both Offline gives red, and
            // one Online or Offline with the other "" gives blue or red. Any Limited, a mixed
            // Online/Offline pair or any remaining Online gives yellow, and anything else gives
            // gray and "Coming Soon". For example H70 "Online" with H35 "Offline" fails the first
            // four tests and becomes yellow, while "" and "" becomes gray. The label always reads
            // "H70 Pump" whichever pump decided it.
            if (mStationData.getH70Status().equals("Online") && mStationData.getH35Status().equals("Online")) {
                mMarkerImg.setImageResource(R.drawable.ic_tz_map_blue_marker);
                mStationStatusTxt.setText(Html.fromHtml("H70 Pump: <font color='#009D00'>Online</font>"));
            } else if (mStationData.getH70Status().equals("Offline") && mStationData.getH35Status().equals("Offline")) {
                mMarkerImg.setImageResource(R.drawable.ic_tz_map_red_marker);
                mStationStatusTxt.setText(Html.fromHtml("H70 Pump: <font color='#CA0000'>Offline</font>"));
            } else if ((mStationData.getH70Status().equals("Online") && mStationData.getH35Status().equals("")) ||
                    (mStationData.getH35Status().equals("Online") && mStationData.getH70Status().equals(""))) {
                mMarkerImg.setImageResource(R.drawable.ic_tz_map_blue_marker);
                mStationStatusTxt.setText(Html.fromHtml("H70 Pump: <font color='#009D00'>Online</font>"));
            } else if ((mStationData.getH70Status().equals("Offline") && mStationData.getH35Status().equals("")) ||
                    (mStationData.getH35Status().equals("Offline") && mStationData.getH70Status().equals(""))) {
                mMarkerImg.setImageResource(R.drawable.ic_tz_map_red_marker);
                mStationStatusTxt.setText(Html.fromHtml("H70 Pump: <font color='#CA0000'>Offline</font>"));
            } else if (mStationData.getH70Status().equals("Limited") || mStationData.getH35Status().equals("Limited") ||
                    (mStationData.getH70Status().equals("Online") && mStationData.getH35Status().equals("Offline")) ||
                    (mStationData.getH70Status().equals("Offline") && mStationData.getH35Status().equals("Online")) ||
                    mStationData.getH70Status().equals("Online") || mStationData.getH35Status().equals("Online")) {
                mMarkerImg.setImageResource(R.drawable.ic_tz_map_yellow_marker);
                mStationStatusTxt.setText(Html.fromHtml("H70 Pump: <font color='#CA0814'>Limited</font>"));
            } else {
                mMarkerImg.setImageResource(R.drawable.ic_tz_map_gray_marker);
                mStationStatusTxt.setVisibility(View.GONE);
                mUptimeTxt.setVisibility(View.GONE);
                // append does not pile up across selections because the name text is reset at the
                // top of this method on every call.
                mStationNameTxt.append(" (Coming Soon)");
            }
        } else if (mStationData.getIsRallaLioStation().equals("1")) {
            mOtherStationInfoLL.setVisibility(View.GONE);
            mUptimeTxt.setVisibility(View.GONE);
            if (mStationData.getH70Status().equals("Online") && mStationData.getH35Status().equals("Online")) {
                mMarkerImg.setImageResource(R.drawable.ic_map_green_marker);
                mStationStatusTxt.setText(Html.fromHtml("H70 Pump: <font color='#009D00'>Online</font>"));
            } else if (mStationData.getH70Status().equals("Offline") && mStationData.getH35Status().equals("Offline")) {
                mMarkerImg.setImageResource(R.drawable.ic_map_red_marker);
                mStationStatusTxt.setText(Html.fromHtml("H70 Pump: <font color='#CA0814'>Offline</font>"));
            } else if ((mStationData.getH70Status().equals("Online") && mStationData.getH35Status().equals("")) ||
                    (mStationData.getH35Status().equals("Online") && mStationData.getH70Status().equals(""))) {
                mMarkerImg.setImageResource(R.drawable.ic_map_green_marker);
                mStationStatusTxt.setText(Html.fromHtml("H70 Pump: <font color='#009D00'>Online</font>"));
            } else if ((mStationData.getH70Status().equals("Offline") && mStationData.getH35Status().equals("")) ||
                    (mStationData.getH35Status().equals("Offline") && mStationData.getH70Status().equals(""))) {
                mMarkerImg.setImageResource(R.drawable.ic_map_red_marker);
                mStationStatusTxt.setText(Html.fromHtml("H70 Pump: <font color='#CA0000'>Offline</font>"));
            } else if (mStationData.getH70Status().equals("Limited") || mStationData.getH35Status().equals("Limited") ||
                    (mStationData.getH70Status().equals("Online") && mStationData.getH35Status().equals("Offline")) ||
                    (mStationData.getH70Status().equals("Offline") && mStationData.getH35Status().equals("Online")) ||
                    mStationData.getH70Status().equals("Online") || mStationData.getH35Status().equals("Online")) {
                mMarkerImg.setImageResource(R.drawable.ic_map_yellow_marker);
                mStationStatusTxt.setText(Html.fromHtml("H70 Pump: <font color='#CA0814'>Limited</font>"));
            } else {
                mMarkerImg.setImageResource(R.drawable.ic_map_gray_marker);
                mStationStatusTxt.setVisibility(View.GONE);
                mUptimeTxt.setVisibility(View.GONE);
                mStationNameTxt.append(" (Coming Soon)");
            }
        }
        //pump timings
        String[] everyDayOpenings = {mStationData.getMondayHourOpen(), mStationData.getTuesdayHourOpen(),
                mStationData.getWednesdayHourOpen(), mStationData.getThursdayHourOpen(),
                mStationData.getFridayHourOpen(), mStationData.getSaturdayHourOpen(),
                mStationData.getSundayHourOpen()};
        String[] everyDayClosings = {mStationData.getMondayHourClose(), mStationData.getTuesdayHourClose(),
                mStationData.getWednesdayHourClose(), mStationData.getThursdayHourClose(),
                mStationData.getFridayHourClose(), mStationData.getSaturdayHourClose(),
                mStationData.getSundayHourClose()};
        String[] weekdayOpenings = {mStationData.getMondayHourOpen(), mStationData.getTuesdayHourOpen(),
                mStationData.getWednesdayHourOpen(), mStationData.getThursdayHourOpen(),
                mStationData.getFridayHourOpen()};
        String[] weekdayClosings = {mStationData.getMondayHourClose(), mStationData.getTuesdayHourClose(),
                mStationData.getWednesdayHourClose(), mStationData.getThursdayHourClose(),
                mStationData.getFridayHourClose()};
        String[] weekendOpenings = {mStationData.getSaturdayHourOpen(), mStationData.getSundayHourOpen()};
        String[] weekendClosings = {mStationData.getSaturdayHourClose(), mStationData.getSundayHourClose()};
        // Any exception in the timing section, including a null getView after the view is gone, is
        // printed, and the rest of the sheet keeps what was already filled.
        try {
            getView().findViewById(R.id.ll_pump_timimg).setVisibility(View.VISIBLE);
            // A "24/7" marker in the opening hours wins over whatever per-day times are stored.
            if (mStationData.getOpeningHours().contains("24/7")) {
                mPumpTimingTxt.setText("This station is open 24 hours");
            } else if (new HashSet<>(Arrays.asList(everyDayOpenings)).size() == 1 && new HashSet<>(Arrays.asList(everyDayClosings)).size() == 1 &&
                    !new HashSet<>(Arrays.asList(everyDayOpenings)).contains("00:00:00") && !new HashSet<>(Arrays.asList(everyDayClosings)).contains("00:00:00")) {
                mPumpTimingTxt.setText("Everyday: " + mAppContext.displayTimeFormat(everyDayOpenings[0]) + " to " + mAppContext.displayTimeFormat(everyDayClosings[0]));
            } else if (new HashSet<>(Arrays.asList(weekdayOpenings)).size() == 1 && new HashSet<>(Arrays.asList(weekdayClosings)).size() == 1 &&
                    new HashSet<>(Arrays.asList(weekendOpenings)).size() == 1 && new HashSet<>(Arrays.asList(weekendClosings)).size() == 1 &&
                    !new HashSet<>(Arrays.asList(everyDayOpenings)).contains("00:00:00") && !new HashSet<>(Arrays.asList(everyDayClosings)).contains("00:00:00")) {
                mPumpTimingTxt.setText("Mon - Fri: " + mAppContext.displayTimeFormat(weekdayOpenings[0]) + " to " +
                        mAppContext.displayTimeFormat(weekdayClosings[0]) + "\nSat - Sun: " +
                        mAppContext.displayTimeFormat(weekendOpenings[0]) + " to " + mAppContext.displayTimeFormat(weekendClosings[0]));
            } else if (!new HashSet<>(Arrays.asList(everyDayOpenings)).contains("00:00:00") && !new HashSet<>(Arrays.asList(everyDayClosings)).contains("00:00:00")) {
                String pumpText = "";
                String[] days = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
                // Each line ends with a newline, so the text also ends with one after Sunday.
                for (int i = 0; i < days.length; i++) {
                    pumpText += (days[i] + ": " + mAppContext.displayTimeFormat(everyDayOpenings[i]) + " to " + mAppContext.displayTimeFormat(everyDayClosings[i]) + "\n");
                }
                mPumpTimingTxt.setText(pumpText);
            } else {
                getView().findViewById(R.id.ll_pump_timimg).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * set markers
     */
    public void setMarkers() {
        mMap.clear();
        for (int i = 0; i < Constants.stationList.size(); i++) {
            Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(Constants.stationList.get(i).getLatitude()),
                    Double.parseDouble(Constants.stationList.get(i).getLongitude()))));
            marker.setTitle(Constants.stationList.get(i).getStationName());
            marker.setSnippet(Constants.stationList.get(i).getStreet() + ", \n" +
                    Constants.stationList.get(i).getCity() + ", " + Constants.stationList.get(i).getState() +
                    " " + Constants.stationList.get(i).getPostalCode());
            // The tag is the station's index in Constants.stationList; the info window listeners
            // read it back, and an untagged marker is known to be the pinned location. If the list
            // changes without a redraw, the tags point at different entries.
            marker.setTag(i);
            // Here any value other than "0" takes the non-tz ladder, whereas setBottomSheetData
            // only handles "0" and "1". The colour ladder follows the same order as in the bottom
            // sheet.
            if (Constants.stationList.get(i).getIsRallaLioStation().equals("0")) {
                if (Constants.stationList.get(i).getH70Status().equals("Online") && Constants.stationList.get(i).getH35Status().equals("Online")) {
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_tz_map_blue_marker));
                } else if (Constants.stationList.get(i).getH70Status().equals("Offline") && Constants.stationList.get(i).getH35Status().equals("Offline")) {
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_tz_map_red_marker));
                } else if ((Constants.stationList.get(i).getH70Status().equals("Online") && Constants.stationList.get(i).getH35Status().equals("")) ||
                        (Constants.stationList.get(i).getH35Status().equals("Online") && Constants.stationList.get(i).getH70Status().equals(""))) {
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_tz_map_blue_marker));
                } else if ((Constants.stationList.get(i).getH70Status().equals("Offline") && Constants.stationList.get(i).getH35Status().equals("")) ||
                        (Constants.stationList.get(i).getH35Status().equals("Offline") && Constants.stationList.get(i).getH70Status().equals(""))) {
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_tz_map_red_marker));
                } else if (Constants.stationList.get(i).getH70Status().equals("Limited") || Constants.stationList.get(i).getH35Status().equals("Limited") ||
                        (Constants.stationList.get(i).getH70Status().equals("Online") && Constants.stationList.get(i).getH35Status().equals("Offline")) ||
                        (Constants.stationList.get(i).getH70Status().equals("Offline") && Constants.stationList.get(i).getH35Status().equals("Online")) ||
                        Constants.stationList.get(i).getH70Status().equals("Online") || Constants.stationList.get(i).getH35Status().equals("Online")) {
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_tz_map_yellow_marker));
                } else {
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_tz_map_gray_marker));
                    // Only the tz_ gray marker gets the suffix in its title, added with no space
                    // before it; the other gray marker keeps the plain name.
                    marker.setTitle(Constants.stationList.get(i).getStationName() + "(Coming Soon)");
                }
            } else if (Constants.stationList.get(i).getH70Status().equals("Online") && Constants.stationList.get(i).getH35Status().equals("Online")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_green_marker));
            } else if (Constants.stationList.get(i).getH70Status().equals("Offline") && Constants.stationList.get(i).getH35Status().equals("Offline")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_red_marker));
            } else if ((Constants.stationList.get(i).getH70Status().equals("Online") && Constants.stationList.get(i).getH35Status().equals("")) ||
                    (Constants.stationList.get(i).getH35Status().equals("Online") && Constants.stationList.get(i).getH70Status().equals(""))) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_green_marker));
            } else if ((Constants.stationList.get(i).getH70Status().equals("Offline") && Constants.stationList.get(i).getH35Status().equals("")) ||
                    (Constants.stationList.get(i).getH35Status().equals("Offline") && Constants.stationList.get(i).getH70Status().equals(""))) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_red_marker));
            } else if (Constants.stationList.get(i).getH70Status().equals("Limited") || Constants.stationList.get(i).getH35Status().equals("Limited") ||
                    (Constants.stationList.get(i).getH70Status().equals("Online") && Constants.stationList.get(i).getH35Status().equals("Offline")) ||
                    (Constants.stationList.get(i).getH70Status().equals("Offline") && Constants.stationList.get(i).getH35Status().equals("Online")) ||
                    Constants.stationList.get(i).getH70Status().equals("Online") || Constants.stationList.get(i).getH35Status().equals("Online")) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_yellow_marker));
            } else {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_gray_marker));
            }
            // For zooming automatically to the location of the marker
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(Constants.stationList.get(i).getLatitude()),
                    Double.parseDouble(Constants.stationList.get(i).getLongitude())), 4));
        }
        // A passed location without an address zooms to 14 with no marker, and one with an address
        // adds a pink marker and zooms to 10. With no passed location the camera stays on the last
        // station.
        if (mLatitude != null && mLongitude != null && mAddress == null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(mLatitude),
                    Double.parseDouble(mLongitude)), 14));
        } else if (mLatitude != null && mLongitude != null && mAddress != null) {
            Marker mMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(mLatitude),
                    Double.parseDouble(mLongitude))));
            // Addresses with more than three comma parts put the first two on their own lines and
            // join the rest with trailing commas. For example "1 Main St, Springfield, IL 62701,
            // USA" becomes "1 Main St,\nSpringfield,\nIL 62701,USA,". Three parts or fewer are
            // shown unchanged.
            String[] addresses = mAddress.split(",");
            String formattedAddress = mAddress;
            if (addresses.length > 3) {
                formattedAddress = addresses[0] + ",\n" + addresses[1].trim() + ",\n";
                for (int i = 2; i < addresses.length; i++) formattedAddress += addresses[i].trim() + ",";
            }
            // No title is set, and the info window adapter shows only the snippet for untagged
            // markers.
            mMarker.setSnippet(formattedAddress);
            mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pink_marker));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(mLatitude),
                    Double.parseDouble(mLongitude)), 10));
        }

        // Only tagged station markers open the sheet. The index is stored first so that favourite
        // requests use it, and mStationData is set before setBottomSheetData because that method
        // reads the field.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (marker.getTag() != null) {
                    selectMarkerPosition = (Integer) marker.getTag();
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    mStationData = Constants.stationList.get((Integer) marker.getTag());
                    setBottomSheetData(marker);
                }
            }
        });

        // Setting a click event handler for the marker
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return false;
            }
        });

        // Tapping empty map also collapses the sheet.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // Returning null from getInfoWindow keeps the default window frame and puts
        // getInfoContents inside it. The bold title is added only for tagged station markers, so
        // the pinned location shows just its address.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            // set info window for marker
            @Override
            public View getInfoContents(Marker marker) {
                LinearLayout info = new LinearLayout(getActivity());
                info.setOrientation(LinearLayout.VERTICAL);
                final TextView title = new TextView(getActivity());
                title.setTextColor(Color.parseColor("#09539D"));
                title.setTypeface(null, Typeface.BOLD);
                title.setText(marker.getTitle());
                final TextView snippet = new TextView(getActivity());
                snippet.setTextColor(Color.GRAY);
                snippet.setText(marker.getSnippet());

                if (marker.getTag() != null) {
                    info.addView(title);
                }
                info.addView(snippet);
                return info;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
        });
    }

    /**
     * Show station options
     */
    private void stationOptions() {
        int[] position = new int[2];
        mFavTypeImg.getLocationOnScreen(position);
        View dialogView = getLayoutInflater().inflate(R.layout.layout_station_options, null);
        final PopupWindow mpopup = new PopupWindow(dialogView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
        // The offsets are raw pixels from the icon's screen position, so where the popup lands
        // depends on screen density.
        mpopup.showAtLocation(dialogView, Gravity.NO_GRAVITY, position[0]-200, position[1]-25);
        // Dim the background
        View container = (View) mpopup.getContentView().getParent();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) container.getLayoutParams();
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        wm.updateViewLayout(container, layoutParams);
        dialogView.findViewById(R.id.img_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopup.dismiss();
                // The icon changes at once, before the server answers; the list entry changes only
                // when the request reports success, so a failed request leaves the new icon
                // showing until the sheet is filled again.
                setFavouriteStation(mStationData.getStationId(), "0");
                mFavTypeImg.setImageResource(R.drawable.ic_white_home);
            }
        });

        dialogView.findViewById(R.id.img_work).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mpopup.dismiss();
                setFavouriteStation(mStationData.getStationId(), "1");
                mFavTypeImg.setImageResource(R.drawable.ic_white_briefcase);
            }
        });

        dialogView.findViewById(R.id.img_favourite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mpopup.dismiss();
                setFavouriteStation(mStationData.getStationId(), "2");
                mFavTypeImg.setImageResource(R.drawable.ic_white_heart_filled);
            }
        });

        // Removal is requested only when the station currently has type "0", "1" or "2"; otherwise
        // the popup just closes.
        dialogView.findViewById(R.id.img_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mpopup.dismiss();
                if (mStationData.getFavouriteType().equals("0") || mStationData.getFavouriteType().equals("1") ||
                        mStationData.getFavouriteType().equals("2")) {
                    removeFavouriteStation(mStationData.getStationId());
                    mFavTypeImg.setImageResource(R.drawable.ic_white_heart_outline);
                }
            }
        });

    }

    /**
     * set favourite station
     * @param stationId      station id
     * @param favouriteType  favourite type
     */
    private void setFavouriteStation(String stationId, final String favouriteType) {
        // The station asked for, even if another one is selected before the reply.
        final int position = selectMarkerPosition;
        // Sends the user id, station id and type with a false flag. The Object overload records
        // the new type in the list when status is "1", and the String overload shows the server
        // message in a dialog when status is "0". An exception thrown while starting the request
        // is printed and ignored.
        try {
            ReqResAPICallBacks reqResAPICallBacks = new ReqResAPICallBacks();
            reqResAPICallBacks.setFavouriteStation(getActivity(), new ReqRespCallBack() {
                @Override
                public void onResponse(Object response, String message, String status) {
                    if (status.equals("1")) {
                        Constants.stationList.get(position).setFavouriteType(favouriteType);
                    }
                }

                @Override
                public void onResponse(String response, String message, String status) {
                    if (status.equals("0")) {
                        mAppContext.showAlertDialog(getActivity(), message, "Ok");
                    }
                }
            }, mUserDetails.get("user_id"), stationId, favouriteType, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * remove favourite station
     * @param stationId station id
     */
    private void removeFavouriteStation(String stationId) {
        // Captured like in setFavouriteStation so the reply updates the station that was asked
        // for.
        final int position = selectMarkerPosition;
        try {
            ReqResAPICallBacks reqResAPICallBacks = new ReqResAPICallBacks();
            reqResAPICallBacks.removeFavouriteStation(getActivity(), new ReqRespCallBack() {
                @Override
                public void onResponse(Object response, String message, String status) {
                    if (status.equals("1")) {
                    }
                }

                @Override
                public void onResponse(String response, String message, String status) {
                    // A "0" status shows the server message and leaves the stored favourite type
                    // unchanged.
                    if (status.equals("0")) {
                        mAppContext.showAlertDialog(getActivity(), message, "Ok");
                    } else {
                        // Any status other than "0" clears the favourite type to "". A
                        // later setBottomSheetData then shows the empty heart, because "" matches
                        // no case.
                        Constants.stationList.get(position).setFavouriteType("");
                    }
                }
            }, mUserDetails.get("user_id"), stationId, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MAp ready will be called when map is ready and initializing
     * @param googleMap initialize the map
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMyLocationChangeListener(this);
        mMap.setMyLocationEnabled(true);
        setMarkers();
    }

    /**
     * set the location
     * @param location location current location when location will change this will triggers
     */
    @Override
    public void onMyLocationChange(Location location) {
        Constants.latitude = location.getLatitude();
        Constants.longitude = location.getLongitude();
    }

    @Override
    public void onClick(View view) {
        // A drawer and a transaction are created for every click but committed only in the search
        // and menu branches.
        DrawerFragment drawerFragment = new DrawerFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.btn_my_location:
                // Zooms to the last fix stored by onMyLocationChange; mMap has to be ready by
                // then.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Constants.latitude, Constants.longitude), 14));
                break;
            case R.id.edt_search:
                // "SEARCH" and "LIST" tell the drawer which mode to open in. It is added on top of
                // container_body rather than replacing it, so this fragment stays underneath.
                bundle.putString("REQUEST", "SEARCH");
                drawerFragment.setArguments(bundle);
                fragmentTransaction.add(R.id.container_body, drawerFragment);
                fragmentTransaction.commit();
                break;
            case R.id.img_menu:
                bundle.putString("REQUEST", "LIST");
                drawerFragment.setArguments(bundle);
                fragmentTransaction.add(R.id.container_body, drawerFragment);
                fragmentTransaction.commit();
                break;

            case R.id.img_fav_type:
                // Logged-in users get the favourite popup. Others see the sheet collapse and a
                // non-cancelable dialog whose Ok button opens LoginActivity.
                if (sessionManager.isLoggedIn()) {
                    stationOptions();
                } else {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    AlertDialog.Builder alertDialog;
                    // On API 21 and later the dialog uses the Material light alert theme; older
                    // versions use the default.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else {
                        alertDialog = new AlertDialog.Builder(getActivity());
                    }
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getString(R.string.txt_login_required_favorite));
                    alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
                break;

            case R.id.img_popup_direction:
                // Builds a directions request from the current Constants coordinates to the
                // selected station and lets the system pick an app for ACTION_VIEW; it reads
                // mStationData, so a station must have been opened first.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + Constants.latitude + "," + Constants.longitude +
                                "&daddr=" + mStationData.getLatitude()+","+mStationData.getLongitude())));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume to the MapView and records the screen view under "Map Screen".
        mMapView.onResume();
        mAppContext.trackScreenView("Map Screen");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses map drawing along with the fragment.
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the MapView's resources when the fragment is destroyed.
        mMapView.onDestroy();
    }

}
