/*
 * Builds the search drawer: a text field whose input filters place suggestions and two station
 * lists, plus radius spinners and a favourites list. Station data comes from the shared
 * Constants.stationList and is split into two lists once per view creation. Favourites are fetched
 * from the server whenever the empty search field gains focus. Typing switches the layout between
 * a favourites view (empty text) and a results view. Picking a suggestion or the my-location row
 * removes whatever fragment sits in container_body and puts a MapFragment there, with coordinates
 * passed as string arguments.
 */
package com.rallalio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.rallalio.R;
import com.rallalio.adapter.FavouriteStationsAdapter;
import com.rallalio.adapter.GooglePlacesAutocompleteAdapter;
import com.rallalio.adapter.ThirdPartyStationsAdapter;
import com.rallalio.adapter.RallaLioStationsAdapter;
import com.rallalio.app.Constants;
import com.rallalio.app.SessionManager;
import com.rallalio.app.RallaLio;
import com.rallalio.callbacks.ReqResAPICallBacks;
import com.rallalio.callbacks.ReqRespCallBack;
import com.rallalio.model.StationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import libs.ExpandableHeightGridView.ExpandableHeightGridView;

/**
 * The fragment is its own listener for clicks, text changes, focus, spinner selection and
 * suggestion clicks, so callbacks shared by several views switch on the view id.
 */
public class DrawerFragment extends Fragment implements View.OnClickListener, TextWatcher, GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    /**
     * Cast from the activity's Application in onCreateView; used for hiding the keyboard,
     * geocoding suggestions and screen tracking.
     */
    private RallaLio mAppContext;
    private Spinner mRallaLioStationsSpn, mThirdPartyStationsSpn;
    private EditText mSearchEdt;
    private ExpandableHeightGridView mRallaLioStationList, mSearchResultList, mThirdPartyStationList, mFavouriteStationList;
    private GooglePlacesAutocompleteAdapter mPlacesAdapter;
    private LinearLayout mSearchResultLL, mMyLocationLL, mFavouriteStationLL, mRallaLioStationLL, mThirdPartyStationLL;
    private SessionManager sessionManager;
    private RallaLioStationsAdapter mRallaLioStationAdapter;
    private ThirdPartyStationsAdapter mThirdPartyStationAdapter;
    /**
     * The station lists are replaced with fresh lists in onCreateView before filling, and the
     * favourites list is replaced on each successful response, with a new adapter set each time.
     */
    private List<StationData> mRallaLioStationDatas = new ArrayList<>();
    private List<StationData> mThirdPartyStationDatas = new ArrayList<>();
    private List<StationData> mFavoriteStationDatas = new ArrayList<>();
    /**
     * Labels and values are parallel: spinner position i sends mMilesValueArr[i], so "25 Miles" at
     * position 2 sends "25" and "List All" sends "0". Both arrays must keep the same length and
     * order.
     */
    private String[] mMilesArr = {"List All", "50 Miles", "25 Miles", "10 Miles", "5 Miles"};
    private String[] mMilesValueArr = {"0", "50", "25", "10", "5"};
    /**
     * Read once per view creation from SessionManager; its "user_id" entry is sent with the
     * favourites request.
     */
    private HashMap<String, String> mUserDetails;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_drawer, container, false);

        mAppContext = (RallaLio) getActivity().getApplication();
        sessionManager = new SessionManager(getActivity());
        mUserDetails = sessionManager.getUserDetails();

        //controls initialization
        initControls(v);
        // When opened with REQUEST set to "SEARCH", focus goes straight to the search field;
        // initControls must have run first so mSearchEdt and its focus listener exist.
        if (getArguments() != null) {
            String requestedFrom = getArguments().getString("REQUEST");
            if (requestedFrom.equals("SEARCH")) {
                mSearchEdt.requestFocus();
                mSearchEdt.performClick();
            }
        }

        // Fresh lists before filterStations, so recreating the view does not append the shared
        // station list a second time onto entries from an earlier pass.
        mRallaLioStationDatas = new ArrayList<>();
        mThirdPartyStationDatas = new ArrayList<>();

        //spinner adapter initialization
        setSpinnerAdapter();

        //divide stations into rallalio and third party stations
        filterStations();

        // Both station adapters must exist before any text change or spinner selection arrives,
        // since onTextChanged and onItemSelected call into them directly.
        setRallaLioStationAdapter();
        setThirdPartyStationAdapter();
        setGooglePlacesAdapter();

        return v;
    }

    /**
     * Binds every view and registers this fragment as listener; only the search-result grid gets
     * item clicks, which is how a suggestion opens the map.
     */
    private void initControls(View v) {
        mRallaLioStationsSpn = (Spinner) v.findViewById(R.id.spn_truezwro_stations);
        mRallaLioStationsSpn.setOnItemSelectedListener(this);

        mThirdPartyStationsSpn = (Spinner) v.findViewById(R.id.spn_third_party_stations);
        mThirdPartyStationsSpn.setOnItemSelectedListener(this);

        mRallaLioStationList = (ExpandableHeightGridView) v.findViewById(R.id.list_rallalio_stations);
        mRallaLioStationList.setExpanded(true);

        mSearchResultList = (ExpandableHeightGridView) v.findViewById(R.id.list_search_result);
        mSearchResultList.setExpanded(true);
        mSearchResultList.setOnItemClickListener(this);

        mThirdPartyStationList = (ExpandableHeightGridView) v.findViewById(R.id.list_third_party_stations);
        mThirdPartyStationList.setExpanded(true);

        mFavouriteStationList = (ExpandableHeightGridView) v.findViewById(R.id.list_favorite_stations);
        mFavouriteStationList.setExpanded(true);

        mSearchResultLL = (LinearLayout) v.findViewById(R.id.ll_search_result);
        mMyLocationLL = (LinearLayout) v.findViewById(R.id.ll_my_location);
        mFavouriteStationLL = (LinearLayout) v.findViewById(R.id.ll_favourite_station);
        mRallaLioStationLL = (LinearLayout) v.findViewById(R.id.ll_rallalio_stations);
        mThirdPartyStationLL = (LinearLayout) v.findViewById(R.id.ll_third_party_stations);

        mSearchEdt = (EditText) v.findViewById(R.id.edt_search);
        mSearchEdt.addTextChangedListener(this);
        mSearchEdt.setOnFocusChangeListener(this);

        v.findViewById(R.id.img_back).setOnClickListener(this);
        v.findViewById(R.id.txt_my_location).setOnClickListener(this);
    }

    private void setSpinnerAdapter() {
        // Both spinners show the same labels from mMilesArr, each through its own adapter
        // instance.
        ArrayAdapter adp = new ArrayAdapter<>(getActivity(), R.layout.row_spinner, R.id.txt_title, mMilesArr);
        mRallaLioStationsSpn.setAdapter(adp);

        ArrayAdapter adp2 = new ArrayAdapter<>(getActivity(), R.layout.row_spinner, R.id.txt_title, mMilesArr);
        mThirdPartyStationsSpn.setAdapter(adp2);
    }

    /**
     * Splits Constants.stationList by flag. A value of exactly "0" goes to mRallaLioStationDatas
     * and every other value to mThirdPartyStationDatas. Order within each list follows the source
     * list.
     */
    private void filterStations() {
        for (int i = 0; i < Constants.stationList.size(); i++) {
            if (Constants.stationList.get(i).getIsRallaLioStation().equals("0"))
                mRallaLioStationDatas.add(Constants.stationList.get(i));
            else mThirdPartyStationDatas.add(Constants.stationList.get(i));
        }
    }

    private void setRallaLioStationAdapter() {
        mRallaLioStationAdapter = new RallaLioStationsAdapter(this, mRallaLioStationDatas);
        mRallaLioStationList.setAdapter(mRallaLioStationAdapter);
    }

    private void setThirdPartyStationAdapter() {
        mThirdPartyStationAdapter = new ThirdPartyStationsAdapter(this, mThirdPartyStationDatas);
        mThirdPartyStationList.setAdapter(mThirdPartyStationAdapter);
    }

    private void setGooglePlacesAdapter() {
        // Suggestions come from this adapter's filter, which onTextChanged drives with the field's
        // current text.
        mPlacesAdapter = new GooglePlacesAutocompleteAdapter(getActivity(), R.layout.row_search_places, R.id.txt_title);
        mSearchResultList.setAdapter(mPlacesAdapter);
        mSearchResultList.setTextFilterEnabled(true);
    }

    // Shows the soft keyboard for the search field
    private Runnable mShowImeRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            // When the input service is unavailable the call is skipped and no keyboard is shown.
            if (imm != null) {
                imm.showSoftInput(mSearchEdt, 0);
            }
        }
    };

    private void setFavouriteStationListAdapter() {
        // A new adapter over the current favourites list is set on each successful response.
        FavouriteStationsAdapter adp = new FavouriteStationsAdapter(this, mFavoriteStationDatas);
        mFavouriteStationList.setAdapter(adp);
    }

    /**
     * Runs each time the empty search field gains focus. The favourites are replaced only when the
     * callback status is "1"; any other status keeps the previous list. Exceptions from starting
     * the request are only logged.
     */
    private void getFavoriteStationList() {
        try {
            ReqResAPICallBacks reqResAPI = new ReqResAPICallBacks();
            reqResAPI.getFavouriteStationList(getActivity(), new ReqRespCallBack() {
                @Override
                public void onResponse(Object responseList, String message, String status) {
                    if(status.equals("1")) {
                        // Replaces the field with the callback's list through an unchecked cast,
                        // then rebuilds the adapter from it.
                        mFavoriteStationDatas = (List<StationData>) responseList;
                        setFavouriteStationListAdapter();
                    }
                }

                @Override
                public void onResponse(String response, String message, String status) {

                }
            }, mUserDetails.get("user_id"), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Looks up whatever fragment occupies container_body; both buttons remove it.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment currFrag = fragmentManager.findFragmentById(R.id.container_body);

        switch (view.getId()) {
            case R.id.img_back:
                // Back only removes that fragment and opens nothing in its place.
                getActivity().getSupportFragmentManager().beginTransaction().remove(currFrag).commit();
                break;

            case R.id.txt_my_location:
                // Removal and map display are two separate commits; the map receives the device
                // position held in Constants, converted to strings.
                getActivity().getSupportFragmentManager().beginTransaction().remove(currFrag).commit();
                MapFragment mapFragment = new MapFragment();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("LATITUDE", String.valueOf(Constants.latitude));
                bundle.putString("LONGITUDE", String.valueOf(Constants.longitude));
                mapFragment.setArguments(bundle);
                ft.replace(R.id.container_body, mapFragment);
                ft.commit();
                break;
        }

        // Runs after either case, so the keyboard hides whenever the search field still holds
        // focus.
        if (mSearchEdt.isFocused())
            mAppContext.hideSoftKeyboard(getActivity());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke feeds the same text to the places filter and both station adapters, so
        // suggestions and both station lists stay in step.
        mPlacesAdapter.getFilter().filter(s.toString());
        mRallaLioStationAdapter.searchFilter(s.toString());
        mThirdPartyStationAdapter.searchFilter(s.toString());

        // Empty text restores the favourites view; any text shows results and both station
        // sections. E.g. typing "a" then deleting it hides the results again and shows my location
        // and favourites.
        if (s.length() == 0) {
            mSearchResultLL.setVisibility(View.GONE);
            mMyLocationLL.setVisibility(View.VISIBLE);
            mFavouriteStationLL.setVisibility(View.VISIBLE);
            mRallaLioStationLL.setVisibility(View.GONE);
            mThirdPartyStationLL.setVisibility(View.GONE);
        } else {
            mSearchResultLL.setVisibility(View.VISIBLE);
            mMyLocationLL.setVisibility(View.GONE);
            mFavouriteStationLL.setVisibility(View.GONE);
            mRallaLioStationLL.setVisibility(View.VISIBLE);
            mThirdPartyStationLL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // Reports the failure code both in the log and in a long toast; this method does not retry
        // the connection.
        Log.e("Connection Failed", "Google Places API connection failed with error code: " + result.getErrorCode());
        Toast.makeText(getActivity(), "Google Places API connection failed with error code:" + result.getErrorCode(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.edt_search) {
            // Only gaining focus with an empty field acts here; mSearchResultLL is left as it is,
            // and each such focus gain sends a new favourites request.
            if (hasFocus && mSearchEdt.getText().length() == 0) {
                mMyLocationLL.setVisibility(View.VISIBLE);
                mFavouriteStationLL.setVisibility(View.VISIBLE);
                mRallaLioStationLL.setVisibility(View.GONE);
                mThirdPartyStationLL.setVisibility(View.GONE);

                getFavoriteStationList();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Both spinners share this listener, so the spinner's id picks which adapter gets the
        // radius value for position i.
        switch (adapterView.getId()) {
            case R.id.spn_truezwro_stations:
                mRallaLioStationAdapter.filterByMiles(mMilesValueArr[i]);
                break;

            case R.id.spn_third_party_stations:
                mThirdPartyStationAdapter.filterByMiles(mMilesValueArr[i]);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Hides the keyboard before leaving, then geocodes the clicked suggestion text through the
        // application object.
        mAppContext.hideSoftKeyboard(getActivity());
        LatLng desLatLng = mAppContext.getLocationFromAddress(getActivity(), (String) adapterView.getItemAtPosition(i));

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment currFrag = fragmentManager.findFragmentById(R.id.container_body);
        // Same remove-then-replace sequence as the my-location button, but with the geocoded point
        // and the suggestion text under ADDRESS.
        getActivity().getSupportFragmentManager().beginTransaction().remove(currFrag).commit();
        MapFragment mapFragment = new MapFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("LATITUDE", String.valueOf(desLatLng.latitude));
        bundle.putString("LONGITUDE", String.valueOf(desLatLng.longitude));
        bundle.putString("ADDRESS", (String) adapterView.getItemAtPosition(i));
        mapFragment.setArguments(bundle);
        ft.replace(R.id.container_body, mapFragment);
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen name on every resume, not only on first creation.
        mAppContext.trackScreenView("Drawer Screen");
    }
}
