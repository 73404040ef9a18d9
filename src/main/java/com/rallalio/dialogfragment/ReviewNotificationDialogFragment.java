/*
 * Shows one user notification, passed in its arguments under "NOTIFICATION_DATA", with its title,
 * its text and a reformatted date, and tells the server it was read. When the app reports no
 * network, nothing is filled or sent and an alert says so instead. The read request goes through
 * Retrofit with the notification id, the session's user id and the Firebase instance token, and
 * its reply changes nothing on screen. The close button dismisses the dialog.
 */
package com.rallalio.dialogfragment;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.rallalio.R;
import com.rallalio.api.ApiClient;
import com.rallalio.api.ApiInterface;
import com.rallalio.app.SessionManager;
import com.rallalio.app.RallaLio;
import com.rallalio.model.UserNotificationResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends the framework android.app.DialogFragment, so it is shown through the framework fragment
 * manager.
 */
public class ReviewNotificationDialogFragment extends DialogFragment implements View.OnClickListener {

    /*Declared Controls*/
    private TextView mTitleTxt,mDateTxt,mDescriptionTxt;

    /*Declared Instances*/
    private SessionManager sessionManager;
    private RallaLio mAppContext;
    private HashMap<String,String> mUserDetails;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Get the layout inflater
        View mRootView = inflater.inflate(R.layout.dialog_fragment_notification_preview, container, false);

        mAppContext = (RallaLio) getActivity().getApplication();
        sessionManager = new SessionManager(getActivity());
        mUserDetails = sessionManager.getUserDetails();

        //init controls
        initControls(mRootView);

        if (getArguments() != null) {
            // The argument must be a UserNotificationData; its id drives the request and its
            // fields fill the views.
            UserNotificationResponse.UserNotificationData data = (UserNotificationResponse.UserNotificationData) getArguments().get("NOTIFICATION_DATA");

            // The views are filled only when online; offline they keep whatever text the layout
            // gives them.
            if (mAppContext.isNetworkAvailable()) {
                markNotificationAsRead(data.getId());
                setData(data);
            }
            else {
                mAppContext.showAlertDialog(getActivity(),getString(R.string.err_no_internet), "Ok");
            }
        }

        return mRootView;
    }

    /*Initialization*/
    private void initControls(View view) {
        mTitleTxt = (TextView) view.findViewById(R.id.txt_notification_title);
        mDateTxt = (TextView) view.findViewById(R.id.txt_notification_date);
        mDescriptionTxt = (TextView) view.findViewById(R.id.txt_notification);
        view.findViewById(R.id.btn_close).setOnClickListener(this);
    }


    /*Set Default Data*/
    private void setData(UserNotificationResponse.UserNotificationData data) {
        mTitleTxt.setText(data.getTitleNotification());
        mDescriptionTxt.setText(data.getNotificationText());

        try{

                // Turns a year-month-day time string into day, short month name and year, using
                // the default locale. A parse failure or a null date lands in the catch and leaves
                // the date view unchanged.
                SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                //parse the string into Date object
                Date date = sdfSource.parse(data.getDate());
                //create SimpleDateFormat object with desired date format
                SimpleDateFormat sdfDestination = new SimpleDateFormat("dd MMM, yyyy");
                //format the date into the desired format
                String mDate  = sdfDestination.format(date);
                mDateTxt.setText(mDate);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /* Mark Notification as Read*/
    private void markNotificationAsRead(String id){
        try {
            // A service proxy is built from ApiClient's Retrofit instance on each call.
            ApiInterface apiService =
                    ApiClient.getClient().create(ApiInterface.class);
            Call<UserNotificationResponse> call = apiService.markNotificationAsRead(id, "1", mUserDetails.get("user_id"), FirebaseInstanceId.getInstance().getToken(),"0");

            // enqueue sends the request off the main thread, and Retrofit on Android delivers the
            // callbacks on the main thread.
            call.enqueue(new Callback<UserNotificationResponse>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onResponse(Call<UserNotificationResponse> call, Response<UserNotificationResponse> response) {
                    // Statuses "1" and "0" are both accepted with no further action, so the screen
                    // looks the same whatever the reply.
                    if (response.body() == null) {
                        // An HTTP error status brings no body.
                    } else if (response.body().getStatus().equals("1")) {

                    } else if (response.body().getStatus().equals("0")) {

                    }
                }

                @Override
                public void onFailure(Call<UserNotificationResponse> call, Throwable t) {
                    // A network or parse failure is only logged; the dialog stays as it is.
                    t.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
         * On Click Listener
         * */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_close:
                // Closes the dialog; the read request was already sent when the view was created.
                getDialog().dismiss();
                break;

        }
    }
}
