/*
 * Shows the signed-in user's notifications in a vertical list and reloads them from the server
 * whenever the screen resumes. Typing in the search box filters them, and a bulk-actions bar acts
 * on all of them at once. getNotificationList's callback builds a fresh NotificationAdapter and
 * shows or hides the search box, the bulk-actions bar and the empty-state text according to the
 * response status. The bulk-actions bar opens a two-item PowerMenu: mark as read runs at once,
 * while delete all goes through a confirmation dialog, and both reload the list when the server
 * answers status "1". A single CustomProgressDialog is shared by all three requests; it is shown
 * before each call and dismissed in that call's callbacks.
 */
package com.rallalio.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;
import com.rallalio.R;
import com.rallalio.adapter.NotificationAdapter;
import com.rallalio.api.ApiClient;
import com.rallalio.api.ApiInterface;
import com.rallalio.app.SessionManager;
import com.rallalio.app.RallaLio;
import com.rallalio.custom.CustomProgressDialog;
import com.rallalio.model.UserNotificationResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity responsible for the functionality and the UI of the notification list screen
 **/
public class NotificationActivity extends AppCompatActivity implements TextView.OnEditorActionListener, TextWatcher, View.OnClickListener {

    private SessionManager sessionManager;
    /**
     * Read once in onCreate; every request takes its "user_id" entry, and HashMap.get gives null
     * if that key is absent.
     */
    private HashMap<String, String> mUserDetails;
    private RecyclerView mNotificationRec;
    /**
     * Created only by setNotificationAdapter, so it stays null until a list response with status
     * "1" or "0" arrives; onTextChanged and the empty-list branch both use it.
     */
    private NotificationAdapter mNotificationAdaptor;
    private RallaLio mAppContext;
    /**
     * Shared by the list, delete and mark-as-read requests, so a nested reload shows and dismisses
     * this same dialog.
     */
    private CustomProgressDialog mDialog;
    private EditText mSearchEdt;
    private TextView mNoDataTxt;
    /**
     * Rebuilt on every tap of the bulk-actions bar; kept in a field so the menu's item listener
     * can dismiss it.
     */
    private PowerMenu powerMenu = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.txt_notification));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mAppContext = (RallaLio) getApplication();
        sessionManager = new SessionManager(NotificationActivity.this);
        mUserDetails = sessionManager.getUserDetails();
        mDialog = new CustomProgressDialog(NotificationActivity.this);
        // No data is fetched here; onResume runs after onCreate and performs the first load.
        initControls();
    }

    //this method is to initialize the various views in the layout
    private void initControls() {
        mNotificationRec = (RecyclerView) findViewById(R.id.rec_notification);
        mSearchEdt = (EditText) findViewById(R.id.edt_search);
        mSearchEdt.setOnEditorActionListener(NotificationActivity.this);
        mSearchEdt.addTextChangedListener(this);
        mNoDataTxt = (TextView) findViewById(R.id.txt_no_data);
        // The bar's clicks go to onClick, which switches on this view id.
        findViewById(R.id.ll_bulk_actions).setOnClickListener(this);
    }

    // this method sets up the adapter and a vertical linear layout for the data fetched from the server
    private void setNotificationAdapter(List<UserNotificationResponse.UserNotificationData> userNotificationList) {
        // A new adapter replaces the previous one on every load instead of updating it, so the old
        // adapter and its list are dropped.
        mNotificationAdaptor = new NotificationAdapter(NotificationActivity.this, userNotificationList);
        mNotificationRec.setLayoutManager(new LinearLayoutManager(NotificationActivity.this, LinearLayoutManager.VERTICAL, false));
        mNotificationRec.setItemAnimator(new DefaultItemAnimator());
        mNotificationRec.setAdapter(mNotificationAdaptor);
    }

    // this method is used to fetch the notifications for the user list from the server

    private void getNotificationList() {
        mDialog.show();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The user id comes from the session map and the current Firebase token is sent alongside
        // it; the same trio of arguments is used by the other two requests.
        Call<UserNotificationResponse> listCall = apiInterface.getNotificationList(mUserDetails.get("user_id"),
                FirebaseInstanceId.getInstance().getToken(), "1");
        listCall.enqueue(new Callback<UserNotificationResponse>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<UserNotificationResponse> call, Response<UserNotificationResponse> response) {
                // Status is compared as a string; any value other than "1" or "0" changes no
                // views, yet the dialog is still dismissed after the branches.
                if (response.body() == null) {
                    // An HTTP error status brings no body; the views stay as they were.
                } else if (response.body().getStatus().equals("1")) {
                    List<UserNotificationResponse.UserNotificationData> userNotificationList = response.body().getDetails();
                    setNotificationAdapter(userNotificationList);
                    // The bulk-actions bar and search box are only shown when the server returned
                    // a list to act on.
                    findViewById(R.id.ll_bulk_actions).setVisibility(View.VISIBLE);
                    mNoDataTxt.setText("");
                    mNoDataTxt.setVisibility(View.GONE);
                    mSearchEdt.setVisibility(View.VISIBLE);
                } else if (response.body().getStatus().equals("0")) {
                    // An empty adapter replaces the old one so rows from an earlier load no longer
                    // appear.
                    setNotificationAdapter(new ArrayList<>());
                    mNotificationAdaptor.notifyDataSetChanged();
                    // INVISIBLE rather than GONE keeps the space these views take in the layout.
                    findViewById(R.id.ll_bulk_actions).setVisibility(View.INVISIBLE);
                    mSearchEdt.setVisibility(View.INVISIBLE);
                    mNoDataTxt.setVisibility(View.VISIBLE);
                    // The server's own message becomes the empty-state text.
                    mNoDataTxt.setText(response.body().getMsg());
                }
                mDialog.dismiss();
            }

            @Override
            public void onFailure(Call<UserNotificationResponse> call, Throwable t) {
                t.printStackTrace();
                mDialog.dismiss();
                // Every transport failure is reported as a connectivity error, whatever the
                // Throwable was.
                mAppContext.showAlertDialog(NotificationActivity.this, getString(R.string.err_no_internet), "Ok");
            }
        });
    }

    // this method is to delete the user's notifications from the server
    private void deleteNotification() {
        mDialog.show();
        try {
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            // Takes the same argument values as the mark-as-read request; only the endpoint
            // differs.
            Call<UserNotificationResponse> call = apiService.deleteNotification("", "0",
                    mUserDetails.get("user_id"), FirebaseInstanceId.getInstance().getToken(), "1");
            call.enqueue(new Callback<UserNotificationResponse>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onResponse(Call<UserNotificationResponse> call, Response<UserNotificationResponse> response) {

                    // Dismissed first, so that the reload below shows its own progress dialog.
                    mDialog.dismiss();
                    if (response.body() == null) {
                        // An HTTP error status brings no body; the list stays as it was.
                    } else if (response.body().getStatus().equals("1")) {
                        // Reloading after a successful delete makes the screen match the server;
                        // this shows the progress dialog again until the list arrives.
                        getNotificationList();
                    } else if (response.body().getStatus().equals("0")) {
                        mAppContext.showAlertDialog(NotificationActivity.this, response.body().getMsg(), "Ok");
                    }
                }

                @Override
                public void onFailure(Call<UserNotificationResponse> call, Throwable t) {
                    // Log error here since request failed
                    t.printStackTrace();
                    mDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // this method is to mark the notification as read
    private void markNotificationAsRead() {
        mDialog.show();
        try {
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<UserNotificationResponse> call = apiService.markNotificationAsRead("", "0",
                    mUserDetails.get("user_id"), FirebaseInstanceId.getInstance().getToken(), "1");
            call.enqueue(new Callback<UserNotificationResponse>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onResponse(Call<UserNotificationResponse> call, Response<UserNotificationResponse> response) {

                    // Dismissed before branching so a following reload can show the shared dialog
                    // afresh.
                    mDialog.dismiss();
                    if (response.body() == null) {
                        // An HTTP error status brings no body; the list stays as it was.
                    } else if (response.body().getStatus().equals("1")) {
                        // Refetches so read states come from the server rather than being changed
                        // locally.
                        getNotificationList();
                    } else if (response.body().getStatus().equals("0")) {
                        mAppContext.showAlertDialog(NotificationActivity.this, response.body().getMsg(), "Ok");
                    }
                }

                @Override
                public void onFailure(Call<UserNotificationResponse> call, Throwable t) {
                    // Log error here since request failed
                    t.printStackTrace();
                    mDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Besides the first load, this refreshes the list each time the user returns to this
        // screen.
        getNotificationList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // finish() only schedules the close, so the call still falls through to the
                // superclass handler below.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search key only hides the keyboard; filtering has already happened keystroke by
        // keystroke in onTextChanged. Returning true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            mAppContext.hideSoftKeyboard(this);
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each text change filters the adapter's data locally; no request is made.
        mNotificationAdaptor.searchFilter(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_bulk_actions:
                // The menu is built anew on each tap, with items in the order that the click
                // listener's positions rely on.
                PowerMenu.Builder powerMenuBuilder = new PowerMenu.Builder(NotificationActivity.this);
                powerMenuBuilder.addItem(new PowerMenuItem(getString(R.string.txt_mark_as_read), false));
                powerMenuBuilder.addItem(new PowerMenuItem(getString(R.string.txt_delete_all), false));
                powerMenuBuilder.setAnimation(MenuAnimation.DROP_DOWN);
                powerMenuBuilder.setMenuRadius(10f);
                powerMenuBuilder.setMenuShadow(10f);
                powerMenuBuilder.setTextColor(Color.BLACK);
                powerMenuBuilder.setSelectedTextColor(Color.WHITE);
                powerMenuBuilder.setMenuColor(Color.WHITE);
                powerMenuBuilder.setSelectedMenuColor(getResources().getColor(R.color.colorPrimary));
                powerMenuBuilder.setOnMenuItemClickListener(new OnMenuItemClickListener<PowerMenuItem>() {
                    @Override
                    public void onItemClick(int position, PowerMenuItem item) {
                        AlertDialog.Builder builder;
                        // Lollipop (API 21) and later get the Material light alert theme; older
                        // versions use the default dialog theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(NotificationActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(NotificationActivity.this);
                        }
                        // The title is set for both items, but only the delete-all branch shows
                        // the dialog.
                        builder.setTitle(getString(R.string.title_please_confirm));
                        switch (position) {
                            // Position 0 is the first item added, "mark as read", which runs
                            // without asking for confirmation.
                            case 0:
                                markNotificationAsRead();
                                powerMenu.dismiss();
                                break;

                            case 1:
                                // Deleting everything needs confirmation: deleteNotification runs
                                // only from the positive button, and Cancel just closes the
                                // dialog.
                                builder.setMessage(getString(R.string.msg_delete_all));
                                builder.setNegativeButton(getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setPositiveButton(getString(R.string.txt_delete_all), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                deleteNotification();
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                                // The menu closes as soon as the dialog is shown; the dialog stays
                                // open on its own.
                                powerMenu.dismiss();
                                break;
                        }
                    }
                });
                // Stored before showing, because the item listener dismisses the menu through this
                // field.
                powerMenu = powerMenuBuilder.build();
                powerMenu.showAsDropDown(v);
                break;
        }
    }
}
