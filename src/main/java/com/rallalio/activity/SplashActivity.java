/*
 * Home screen that sends the user to MainActivity tabs, NotificationActivity, login or an external
 * page, and on every resume re-checks location access, fetches stations and refreshes the
 * unread-notification badge. onCreate wires the views and session state. For a logged-in user
 * whose stored notification status is empty, onCreate also registers the push token with the
 * server. onResume calls checkForPermission, which reaches getStationList only when both location
 * permissions are granted and location is enabled; otherwise it requests permissions or prompts
 * for settings. onCreate, onNewIntent and a receiver that is live between onResume and onPause
 * pass the StationData in a "DATA" extra to showNotificationPopup, and fetched stations go into
 * the static Constants.stationList.
 */
package com.rallalio.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.rallalio.R;
import com.rallalio.api.ApiClient;
import com.rallalio.api.ApiInterface;
import com.rallalio.app.Constants;
import com.rallalio.app.SessionManager;
import com.rallalio.app.RallaLio;
import com.rallalio.callbacks.ReqResAPICallBacks;
import com.rallalio.callbacks.ReqRespCallBack;
import com.rallalio.custom.CustomProgressDialog;
import com.rallalio.dialogfragment.NotificationDialogFragment;
import com.rallalio.model.ResponseData;
import com.rallalio.model.StationData;
import com.rallalio.model.UserNotificationResponse;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Index 0 is coarse and index 1 is fine location; checkForPermission tests them by index, and
     * onRequestPermissionsResult reads grantResults in this same order.
     */
    private final String[] mPermissionArrays = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private RallaLio mAppContext;
    private SessionManager sessionManager;
    /**
     * Read once in onCreate; getNotificationList takes "user_id" from this map.
     */
    private HashMap<String, String> mUserDetails;
    private TextView mNotificationCounterTxt;
    private CustomProgressDialog mDialog;
    private NotificationDialogFragment notificationDialogFragment;

    /**
     * Handles "STATION_UPDATE" broadcasts; intents without extras are ignored, and only
     * notification type "1" shows a popup.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                StationData stationData = (StationData) intent.getExtras().get("DATA");
                if (stationData.getNotificationType().equals("1")) {
                    mAppContext.showNotificationPopup(stationData, getSupportFragmentManager());
                }
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Static marker of the screen in front, set here in onCreate only, not on resume.
        Constants.CURRENT_OPEN_ACTIVITY = SplashActivity.class;

        mAppContext = (RallaLio) getApplication();
        sessionManager = new SessionManager(getApplicationContext());
        mUserDetails = sessionManager.getUserDetails();
        mDialog = new CustomProgressDialog(this);

        initControls();

        // An empty status means token registration has not yet succeeded; updateNotificationStatus
        // stores "1" only on a success reply, so this call repeats on each creation until then.
        if (sessionManager.isLoggedIn() && sessionManager.getNotificationStatus().equals("")) {
            updateNotificationStatus();
        }

        // Any extras trigger the popup, and the cast expects "DATA" to hold a StationData; unlike
        // the receiver, no notification-type check is made here.
        if (getIntent().getExtras() != null) {
            mAppContext.showNotificationPopup((StationData) getIntent().getExtras().get("DATA"), getSupportFragmentManager());
        }

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The new intent is used directly and getIntent() is not replaced, so getIntent() still
        // returns the intent that started the activity.
        if (intent.getExtras() != null) {
            mAppContext.showNotificationPopup((StationData) intent.getExtras().get("DATA"), getSupportFragmentManager());
        }
    }


    /*Method to init the controls*/
    private void initControls() {

        // Badge that getNotificationList hides or fills.
        mNotificationCounterTxt = findViewById(R.id.txt_notification_counter);

        findViewById(R.id.img_browse_map).setOnClickListener(this);
        findViewById(R.id.img_nearest_stations).setOnClickListener(this);
        findViewById(R.id.img_my_account).setOnClickListener(this);
        findViewById(R.id.fl_notification).setOnClickListener(this);
        findViewById(R.id.txt_additional_features).setOnClickListener(this);
    }

    /*Method to check and get permission for the location*/
    private void checkForPermission() {
        // Below Marshmallow the location permissions come with the install, so only the
        // location-service check applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            //Check if permission are not given in marshmallow and later version then it will ask for permission
            if (checkSelfPermission(mPermissionArrays[0]) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(mPermissionArrays[1]) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is matched in onRequestPermissionsResult, where the station fetch
                // continues once the user has answered.
                requestPermissions(mPermissionArrays, 1);
            } else {

                if (mAppContext.isLocationEnable()) {
                    getStationList(true);
                } else {
                    askForEnableLocation();
                }
            }
        } else {
            if (mAppContext.isLocationEnable()) {
                getStationList(true);
            } else {
                askForEnableLocation();
            }
        }
    }

    /*Method to ask to enable location service if it is not enabled..*/
    private void askForEnableLocation() {

        // Lollipop and later get the Material light alert theme; older versions use the default
        // dialog theme.
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setMessage("Your Location seems to be disabled, do you want to enable it?");
        builder.setTitle("Enable Location");
        // Not cancelable and with no negative button, so Enable is the only way out; it opens the
        // system location settings. On return, onResume runs checkForPermission again, which shows
        // this prompt again if location is still off.
        builder.setCancelable(false);
        builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Called from onResume and paired with unregisterReceiver in onPause, so the receiver is
     * registered only while the activity is in the foreground.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("STATION_UPDATE");
        registerReceiver(notificationReceiver, filter);
    }


    /*Method to get the station list from server*/
    public void getStationList(final boolean isDisplayProgressDialog) {
        try {
            // Cleared before the request, so code reading the shared list sees it empty rather
            // than stale while the fetch is outstanding. A reply with a status other than "1"
            // leaves it empty.
            Constants.stationList.clear();
            // ReqResAPICallBacks decides which overload to call. The Object overload brings the
            // parsed list with status "1". The String overload brings status "0" with a server
            // message, which is shown in an alert.
            new ReqResAPICallBacks().getStationList(this, new ReqRespCallBack() {
                @SuppressWarnings("unchecked")
                @Override
                public void onResponse(Object response, String message, String status) {
                    if (status.equals("1")) {
                        List<StationData> list = (List<StationData>) response;
                        // Cleared again here, so that of two overlapping fetches the last reply wins.
                        Constants.stationList.clear();
                        Constants.stationList.addAll(list);
                    }
                }

                @Override
                public void onResponse(String response, String message, String status) {
                    if (status.equals("0")) {
                        mAppContext.showAlertDialog(SplashActivity.this, message, "Ok");
                    }
                }
            }, isDisplayProgressDialog);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Method to get notification list*/
    private void getNotificationList() {
        try {
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            // Sends the stored user id, the current push token and the literal "1".
            apiInterface.getNotificationList(mUserDetails.get("user_id"), FirebaseInstanceId.getInstance().getToken(), "1").enqueue(new Callback<UserNotificationResponse>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onResponse(Call<UserNotificationResponse> call, Response<UserNotificationResponse> response) {

                    if (response.body() == null) {
                        // An HTTP error status brings no body; the counter stays as it was.
                    } else if (response.body().getStatus().equals("1")) {

                        // The unread total is a string; "0" hides the badge, and any other value,
                        // e.g. "12", is shown as it is.
                        if (response.body().getTotalUnread().equals("0")) {
                            mNotificationCounterTxt.setVisibility(View.GONE);
                        } else {
                            mNotificationCounterTxt.setVisibility(View.VISIBLE);
                            mNotificationCounterTxt.setText(response.body().getTotalUnread());
                        }

                    } else if (response.body().getStatus().equals("0")) {
                        // A status other than "1" or "0" leaves the badge untouched.
                        mNotificationCounterTxt.setVisibility(View.GONE);

                    }
                }

                // Network failures are ignored, so the badge keeps its previous state.
                @Override
                public void onFailure(Call<UserNotificationResponse> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Method to update notification status*/
    private void updateNotificationStatus() {
        try {
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            // On status "1" the stored notification status becomes "1", which stops onCreate from
            // calling this again. On "0" the server message is shown.
            apiInterface.updateNotificationStatus(FirebaseInstanceId.getInstance().getToken(), "1", "1").enqueue(new Callback<ResponseData>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {

                    if (response.body() == null) {
                        // An HTTP error status brings no body; the next start tries again.
                    } else if (response.body().getStatus().equals("1")) {
                        sessionManager.setNotificationStatus("1");
                    } else if (response.body().getStatus().equals("0")) {
                        mAppContext.showAlertDialog(SplashActivity.this, response.body().getMsg(), "Ok");
                    }
                }

                // A failure leaves the stored status empty, so the next onCreate retries.
                @Override
                public void onFailure(Call<ResponseData> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        // Each MainActivity target passes its tab as a string "POSITION" extra and finishes this
        // activity, so pressing back in MainActivity does not return here.
        switch (view.getId()) {

            case R.id.img_browse_map:
                startActivity(new Intent(this, MainActivity.class).putExtra("POSITION", "1"));
                finish();
                break;
            case R.id.img_nearest_stations:
                startActivity(new Intent(this, MainActivity.class).putExtra("POSITION", "5"));
                finish();
                break;
            case R.id.img_my_account:

                // The account tab needs a session; otherwise a non-cancelable dialog offers
                // LoginActivity. This activity is not finished, so backing out of login returns
                // here.
                if (sessionManager.isLoggedIn()) {
                    startActivity(new Intent(this, MainActivity.class).putExtra("POSITION", "4"));
                    finish();
                } else {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(this);
                    }
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.txt_login_required));
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
                break;
            case R.id.fl_notification:
                // Opened without finish, so returning runs onResume and refreshes the badge.
                startActivity(new Intent(this, NotificationActivity.class));
                break;
            case R.id.txt_additional_features:
                // Hands the address to whichever app handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.stationfinder.example"));
                startActivity(intent);
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 matches the request in checkForPermission. An empty result array causes a new
        // request. Both permissions must be granted; a denial ends here silently with no fetch.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (mAppContext.isLocationEnable()) {
                        getStationList(true);
                    } else {
                        askForEnableLocation();
                    }

                }
            } else {
                requestPermissions(mPermissionArrays, 1);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Permission check and station fetch run on every resume, including returns from settings,
        // login or notifications.
        checkForPermission();
        registerReceiver();
        if (sessionManager.isLoggedIn()) {
            getNotificationList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration made in onResume.
        unregisterReceiver(notificationReceiver);
        if (notificationDialogFragment != null && notificationDialogFragment.isVisible()) {
            notificationDialogFragment.dismiss();
        }

    }
}
