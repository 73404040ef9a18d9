/*
 * Account screen where the user edits an email, a home zip and a work zip, and sees favourite
 * stations. Fields are filled from the session. Pressing Done on the email validates it and sends
 * it to the server. A valid zip, on Done or when its field loses focus, starts
 * FindNearestStationAsync, which geocodes the zip, measures the distance to each station in
 * Constants.stationList and saves one station as favourite type "0" for home or "1" for work. A
 * successful save redraws the favourites grid, rewrites the session and asks MainActivity to
 * reload its stations.
 */
package com.rallalio.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.rallalio.R;
import com.rallalio.activity.MainActivity;
import com.rallalio.adapter.FavouriteStationsAdapter;
import com.rallalio.app.Constants;
import com.rallalio.app.SessionManager;
import com.rallalio.app.RallaLio;
import com.rallalio.callbacks.ReqResAPICallBacks;
import com.rallalio.callbacks.ReqRespCallBack;
import com.rallalio.model.StationData;
import com.rallalio.model.UserData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import libs.ExpandableHeightGridView.ExpandableHeightGridView;

public class AccountFragment extends Fragment implements TextView.OnEditorActionListener, View.OnFocusChangeListener {

    /*Declared Controls*/
    private EditText mEmailEdt, mHomeZipEdt, mWorkZipEdit;
    /**
     * One error label is shared by all three fields, and each validator overwrites it, so the last
     * check run decides what it shows.
     */
    private TextView mErrorTxt;
    private ExpandableHeightGridView mFavouriteStationList;

    /*Declared String*/
    public static String latitude = "";
    public static String longitude = "";

    /*Declared Boolean*/
    private boolean isLogoutClick = false;
    /**
     * Public and static, so it outlives this fragment; here it is only reset to false on each view
     * creation.
     */
    public static boolean isFromAccount = false;

    /*Declared Instances*/
    private SessionManager sessionManager;
    private RallaLio mAppContext;
    /**
     * Read once from the session in onCreateView and not re-read after createLoginSession, so
     * later requests use the values from view creation.
     */
    private HashMap<String, String> mUserDetails;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mRootView = inflater.inflate(R.layout.fragment_my_account, container, false);

        mAppContext = (RallaLio) getActivity().getApplication();
        sessionManager = new SessionManager(getActivity());
        mUserDetails = sessionManager.getUserDetails();
        isFromAccount = false;

        initControls(mRootView);

        // Must follow initControls, since it writes into the EditTexts found there.
        setData();

        getFavoriteStationList(true);

        return mRootView;
    }

    /*Initialization*/
    private void initControls(View view) {
        mEmailEdt = (EditText) view.findViewById(R.id.edt_email_address);
        mEmailEdt.setOnEditorActionListener(this);
        mEmailEdt.setOnFocusChangeListener(this);

        mHomeZipEdt = (EditText) view.findViewById(R.id.edt_home_zipcode);
        mHomeZipEdt.setOnEditorActionListener(this);
        mHomeZipEdt.setOnFocusChangeListener(this);

        mWorkZipEdit = (EditText) view.findViewById(R.id.edt_work_zipcode);
        mWorkZipEdit.setOnEditorActionListener(this);
        mWorkZipEdit.setOnFocusChangeListener(this);

        mFavouriteStationList = (ExpandableHeightGridView) view.findViewById(R.id.list_favourite_stations);
        mFavouriteStationList.setExpanded(true);

        mErrorTxt = (TextView) view.findViewById(R.id.txt_error_message);
    }


    /*Email Validation*/
    private boolean isValidEmail() {

        // The empty check runs before the format check so that an empty field gets its own
        // message. A failure focuses the field and paints the error background; a pass restores
        // the normal background and clears the shared label.
        if (mAppContext.isEditTextEmpty(mEmailEdt)) {
            mEmailEdt.requestFocus();
            mErrorTxt.setText(getString(R.string.err_enter_email));
            mEmailEdt.setBackgroundResource(R.drawable.style_edittext_error);
            return false;
        } else if (!mAppContext.isValidEmail(mEmailEdt)) {
            mEmailEdt.requestFocus();
            mErrorTxt.setText(getString(R.string.err_enter_valid_email));
            mEmailEdt.setBackgroundResource(R.drawable.style_edittext_error);
            return false;
        } else {
            mEmailEdt.setBackgroundResource(R.drawable.style_edittext_my_acc);
            mErrorTxt.setText("");
        }

        return true;
    }

    /*Set Home Zip Validation*/
    private boolean isValidHomeZip() {

        // An empty zip passes, and so does any text of exactly 5 characters; this method does not
        // check for digits. Example: "1234" and "123456" fail, "" passes. An empty zip then yields
        // no station in the task.
        if (mAppContext.isEditTextEmpty(mHomeZipEdt) || mAppContext.getEditTextValue(mHomeZipEdt).length() == 5) {
            mHomeZipEdt.setBackgroundResource(R.drawable.style_edittext_my_acc);
            mErrorTxt.setText("");
            return true;
        } else {
            mHomeZipEdt.requestFocus();
            mHomeZipEdt.setBackgroundResource(R.drawable.style_edittext_error);
            mErrorTxt.setText(getString(R.string.err_enter_valid_zip));
            return false;
        }
    }

    /*Set Work Zip Validation*/
    private boolean isValidWorkZip() {

        if (mAppContext.isEditTextEmpty(mWorkZipEdit) || mAppContext.getEditTextValue(mWorkZipEdit).length() == 5) {
            mWorkZipEdit.setBackgroundResource(R.drawable.style_edittext_my_acc);
            mErrorTxt.setText("");
            return true;
        } else {
            mWorkZipEdit.requestFocus();
            mWorkZipEdit.setBackgroundResource(R.drawable.style_edittext_error);
            mErrorTxt.setText(getString(R.string.err_enter_valid_zip));
            return false;
        }
    }

    /*Set Account fields Data*/
    private void setData() {
        mEmailEdt.setText(mUserDetails.get("email"));
        mHomeZipEdt.setText(mUserDetails.get("home_zip"));
        mWorkZipEdit.setText(mUserDetails.get("work_zip"));
    }

    /* Set Favourite Station Adapter*/
    private void setFavouriteStationAdapter(List<StationData> data) {
        // A new adapter is built on each call and replaces the one already on the grid.
        FavouriteStationsAdapter mAdapter = new FavouriteStationsAdapter(this, data);
        mFavouriteStationList.setAdapter(mAdapter);
    }

    /*Update User*/
    private void updateUser(boolean isAlert) {

        try {
            ReqResAPICallBacks apiCallbacks = new ReqResAPICallBacks();
            // On status "1" the first UserData in the returned list rebuilds the session, and the
            // list must not be empty. The zips are taken from the fields as typed, not from the
            // reply.
            apiCallbacks.updateUser(getActivity(), new ReqRespCallBack() {
                @Override
                public void onResponse(Object obj, String msg, String status) {

                    if (status.equals("1")) {
                        List<UserData> list = (List<UserData>) obj;
                        sessionManager.createLoginSession(list.get(0).getUserId(), list.get(0).getFirstName(), list.get(0).getLastName(), list.get(0).getEmail(),
                                mAppContext.getEditTextValue(mHomeZipEdt), mAppContext.getEditTextValue(mWorkZipEdit));
                    }
                }

                @Override
                public void onResponse(String result, String msg, String status) {
                    if (status.equals("0")) {
                        // Only a "0" status in the String-form reply is shown to the user; other
                        // statuses pass silently.
                        mAppContext.showAlertDialog(getActivity(), msg, "Ok");
                    }

                }
            }, mAppContext.getEditTextValue(mEmailEdt), mUserDetails.get("user_id"), isAlert);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Set Favourite Station*/
    private void setFavouriteStation(String stationId, String favouriteType) {

        try {
            ReqResAPICallBacks apiCallbacks = new ReqResAPICallBacks();
            // favouriteType arrives from FindNearestStationAsync as "0" (home) or "1" (work).
            apiCallbacks.setFavouriteStation(getActivity(), new ReqRespCallBack() {
                @Override
                public void onResponse(Object obj, String msg, String status) {

                    if (status.equals("1")) {
                        // On success the returned list replaces the favourites grid, and the
                        // session takes the typed email and zips. The main screen then reloads its
                        // stations without a progress indicator, so the host activity must be
                        // MainActivity, unless the user has left it already.
                        List<StationData> list = (List<StationData>) obj;
                        setFavouriteStationAdapter(list);
                        sessionManager.createLoginSession(mUserDetails.get("user_id"), mUserDetails.get("first_name"),
                                mUserDetails.get("last_name"), mAppContext.getEditTextValue(mEmailEdt), mAppContext.getEditTextValue(mHomeZipEdt),
                                mAppContext.getEditTextValue(mWorkZipEdit));
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).getStationList(false);
                        }
                    }
                }

                @Override
                public void onResponse(String result, String msg, String status) {

                    if (status.equals("0")) {
                        mAppContext.showAlertDialog(getActivity(), msg, "Ok");
                    }

                }
            }, mUserDetails.get("user_id"), stationId, favouriteType, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Get Favourite Station*/
    public void getFavoriteStationList(boolean isShowProgress) {

        try {
            ReqResAPICallBacks apiCallbacks = new ReqResAPICallBacks();
            // Only an Object-form reply with status "1" fills the grid; any other reply leaves the
            // current grid unchanged.
            apiCallbacks.getFavouriteStationList(getActivity(), new ReqRespCallBack() {
                @Override
                public void onResponse(Object obj, String msg, String status) {

                    if (status.equals("1")) {
                        List<StationData> list = (List<StationData>) obj;
                        setFavouriteStationAdapter(list);
                    }
                }

                @Override
                public void onResponse(String result, String msg, String status) {

                }
            }, mUserDetails.get("user_id"), isShowProgress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

        // Only the Done action is handled. Returning false leaves the event unconsumed, so the
        // editor's default Done handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            switch (textView.getId()) {
                case R.id.edt_email_address:
                    if (isValidEmail()) {
                        if (!isLogoutClick) {
                            updateUser(true);
                        }
                    }
                    break;
                case R.id.edt_home_zipcode:
                    if (isValidHomeZip()) {
                        // Arguments are the zip, then the favourite type, matching strings[0] and
                        // strings[1] in doInBackground.
                        new FindNearestStationAsync().execute(mAppContext.getEditTextValue(mHomeZipEdt), "0");
                    }
                    break;

                case R.id.edt_work_zipcode:
                    if (isValidWorkZip()) {
                        new FindNearestStationAsync().execute(mAppContext.getEditTextValue(mWorkZipEdit), "1");
                    }
                    break;
            }
        }

        return false;
    }

    @Override
    public void onFocusChange(View view, boolean isFocus) {
        // Validation runs when a field gains focus and when it loses it, but the search starts
        // only on loss. A failing validator calls requestFocus, which pulls focus back to the
        // invalid zip.
        switch (view.getId()) {
            // The email is saved with Done alone, so its focus changes do nothing
            case R.id.edt_email_address:
                break;
            case R.id.edt_home_zipcode:
                if (isValidHomeZip()) {
                    if (!isFocus) {
                        new FindNearestStationAsync().execute(mAppContext.getEditTextValue(mHomeZipEdt), "0");
                    }
                }
                break;

            case R.id.edt_work_zipcode:
                if (isValidWorkZip()) {
                    if (!isFocus) {
                        new FindNearestStationAsync().execute(mAppContext.getEditTextValue(mWorkZipEdit), "1");
                    }
                }
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports this screen by name each time the fragment resumes.
        mAppContext.trackScreenView("Account Screen");
    }

    /*Find Async*/
    public class FindNearestStationAsync extends AsyncTask<String, Void, Void> {

        /**
         * Kept in step with Constants.stationList, so a position in this array is also a station
         * position.
         */
        private double[] mDistanceArr;
        private String favType = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... strings) {
            // Logic to find favourite place
            try {
                // Read before geocoding so the favourite type is set even when the lookup fails.
                favType = strings[1];
                mDistanceArr = new double[Constants.stationList.size()];
                // The lookup result is split on commas, and parts 0 and 1 are read as latitude and
                // longitude.
                String mLatLongArr[] = mAppContext.findLatLongFromZipcode(getActivity(), strings[0]).split(",");

                for (int i = 0; i < Constants.stationList.size(); i++) {
                    // Any coordinate that can't be parsed throws, and the catch then discards the
                    // whole array.
                    mDistanceArr[i] = mAppContext.distance(Double.parseDouble(mLatLongArr[0]), Double.parseDouble(mLatLongArr[1]),
                            Double.parseDouble(Constants.stationList.get(i).getLatitude()), Double.parseDouble(Constants.stationList.get(i).getLongitude()));
                }
            }
            catch (Exception e){
                e.printStackTrace();
                // A zip that can't be placed, an empty one included, picks no station.
                mDistanceArr = new double[0];
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                System.out.println("MIN VALUE: " + Arrays.toString(mDistanceArr));

                // The result is used as an index into Constants.stationList, and -1 skips saving.
                // Example: if it returns 2, the station at position 2 is saved with favType.
                if (mAppContext.getMinValue(mDistanceArr) != -1) {
                    setFavouriteStation(Constants.stationList.get(mAppContext.getMinValue(mDistanceArr)).getStationId(), favType);
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
