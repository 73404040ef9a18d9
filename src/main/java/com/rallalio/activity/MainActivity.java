/*
 * Hosts the app's five-tab screen. onCreate builds the tabs and selects one from the POSITION
 * extra. Each later selection in onTabSelected then does one of three things: returns to the
 * splash screen, places a fragment in container_body, or asks the user to log in. mPosition, a tab
 * index kept as a string, is the shared state: it sets the title, the highlighted icon, whether
 * the logout item shows, and which tab to return to when login is refused. While the activity is
 * resumed, a STATION_UPDATE receiver is registered. Each resume and each broadcast refetch the
 * stations into Constants.stationList and refresh the visible map or account fragment.
 */
package com.rallalio.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.rallalio.R;
import com.rallalio.app.Constants;
import com.rallalio.app.SessionManager;
import com.rallalio.app.RallaLio;
import com.rallalio.callbacks.ReqResAPICallBacks;
import com.rallalio.callbacks.ReqRespCallBack;
import com.rallalio.fragments.AccountFragment;
import com.rallalio.fragments.HelpFragment;
import com.rallalio.fragments.MapFragment;
import com.rallalio.fragments.NewsFragment;
import com.rallalio.model.StationData;

import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity implements
        TabLayout.OnTabSelectedListener {
    private Toolbar mToolbar;
    /**
     * Static, so each new MainActivity overwrites it with its own tab layout, and the dialog
     * callbacks below reach it through the class.
     */
    public static TabLayout mTabLayout;
    private RallaLio mAppContext;
    /**
     * Tab index as a string, "0" to "5", where "5" also means the map tab. It stays null unless
     * the launching intent carried POSITION, and onCreateOptionsMenu and the login dialog read it.
     */
    private String mPosition;
    private SessionManager sessionManager;
    private HashMap<String, String> mUserDetails;
    /**
     * Logout menu item. It is null until onCreateOptionsMenu runs, which is why onTabSelected
     * checks it before changing its visibility.
     */
    private MenuItem menuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Records this class as the currently open activity in the shared Constants field.
        Constants.CURRENT_OPEN_ACTIVITY = MainActivity.class;

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mAppContext = (RallaLio) getApplication();
        sessionManager = new SessionManager(getApplicationContext());
        // Read once here; logoutUser later sends its "user_id" entry to the server.
        mUserDetails = sessionManager.getUserDetails();
        /***
         * Initialize all UI control over here
         * ***/
        initControls();
        /***
         * Method for implement tab layout
         * ***/
        setupTabLayout();

        // POSITION "1" and "5" both open the map tab, for example "5" highlights the map icon
        // through case 5 of manageTabLayout and then selects tab 1. Selecting a tab fires
        // onTabSelected, which loads the fragment. Tab 0 is already selected after setupTabLayout,
        // so selecting it again reaches only the empty onTabReselected.
        if (getIntent().getExtras() != null) {
            mPosition = getIntent().getExtras().getString("POSITION");
            manageTabLayout(Integer.parseInt(mPosition));
            if(mPosition.equals("1") || mPosition.equals("5")){
                mTabLayout.getTabAt(1).select();
                getSupportActionBar().setTitle("Station Finder");
            }else{
                // For "2" to "4" the string maps directly to the tab index, and the title is set
                // to match onTabSelected's titles.
                mTabLayout.getTabAt(Integer.parseInt(mPosition)).select();
                if (mPosition.equals("2")) {
                    getSupportActionBar().setTitle("We're here to help");
                }else if(mPosition.equals("3")){
                    getSupportActionBar().setTitle("NEWS");
                }else if(mPosition.equals("4")){
                    getSupportActionBar().setTitle("My Account");
                }
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            // A notification that reuses this activity brings the station as the DATA extra. The
            // application object shows the popup using this activity's fragment manager.
            StationData stationData = (StationData) intent.getExtras().get("DATA");
            mAppContext.showNotificationPopup(stationData,getSupportFragmentManager());
        }
    }

    /***
     * Initialize all UI control over here
     ***/

    private void initControls() {
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
    }

    /***
     * Implement Tab Layout
     **/

    private void setupTabLayout() {
        // This adding order fixes the indices used everywhere else: 0 start, 1 map, 2 help, 3
        // news, 4 account.
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.txt_start)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.txt_map)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.txt_help)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.txt_news)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.txt_account)));
        // The listener is attached after the tabs, so the automatic selection of the first added
        // tab never reaches onTabSelected.
        mTabLayout.addOnTabSelectedListener(this);
    }

    /**
     * Resets all five icons to their defaults, then highlights the one for selectedIndex. Index 5
     * is an alias for the map tab, and the account icon is highlighted only while logged in. Any
     * other value leaves every icon at its default.
     */
    public void manageTabLayout(int selectedIndex) {
        mTabLayout.getTabAt(0).setIcon(R.drawable.start_default);
        mTabLayout.getTabAt(1).setIcon(R.drawable.map_default);
        mTabLayout.getTabAt(2).setIcon(R.drawable.help_default);
        mTabLayout.getTabAt(3).setIcon(R.drawable.news_default);
        mTabLayout.getTabAt(4).setIcon(R.drawable.account_default);
        switch (selectedIndex) {
            case 0:
                mTabLayout.getTabAt(selectedIndex).setIcon(R.drawable.start_active);
                break;
            case 1:
                mTabLayout.getTabAt(selectedIndex).setIcon(R.drawable.map_selected);
                break;
            case 5:
                mTabLayout.getTabAt(1).setIcon(R.drawable.map_selected);
                break;
            case 2:
                mTabLayout.getTabAt(selectedIndex).setIcon(R.drawable.help_selected);
                break;
            case 3:
                mTabLayout.getTabAt(selectedIndex).setIcon(R.drawable.news_selected);
                break;
            case 4:
                if (sessionManager.isLoggedIn()) {
                    mTabLayout.getTabAt(selectedIndex).setIcon(R.drawable.account_selected);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Active only between onResume and onPause. A STATION_UPDATE broadcast with extras shows the
     * station popup, then refetches the list without a progress dialog.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                StationData stationData = (StationData) intent.getExtras().get("DATA");
                mAppContext.showNotificationPopup(stationData, getSupportFragmentManager());

                getStationList(false);
            }
        }
    };

    /**
     * The filter has only an action, so any STATION_UPDATE broadcast sent to this context reaches
     * the receiver.
     */
    private void registerReceiver() {
        IntentFilter mIntentFilter =
                new IntentFilter();
        mIntentFilter.addAction("STATION_UPDATE");
        registerReceiver(notificationReceiver, mIntentFilter);
    }

    /**
     * Requests the station list through ReqResAPICallBacks. The Object callback carries list data
     * on status "1"; the String callback carries a message shown on status "0". The flag decides
     * whether a progress dialog appears.
     */
    public void getStationList(boolean isDisplayProgressDialog) {
        try {
            // The shared list is emptied before the request and stays empty until a response with
            // status "1" refills it; the response clears it again, so that of two
            // overlapping fetches the last reply wins.
            Constants.stationList.clear();
            new ReqResAPICallBacks().getStationList(MainActivity.this, new ReqRespCallBack() {
                @Override
                public void onResponse(Object responseResult, String message, String status) {
                    if (status.equals("1")) {
                        List<StationData> list = (List<StationData>) responseResult;
                        Constants.stationList.clear();
                        Constants.stationList.addAll(list);
                        // Only the fragment currently in container_body is told about the new
                        // list: the map calls setMarkers, and the account screen reloads
                        // favourites without a dialog. Other fragments read Constants.stationList
                        // on their own.
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
                        if (fragment.getClass().equals(MapFragment.class)) {
                            ((MapFragment) fragment).setMarkers();
                        } else if (fragment.getClass().equals(AccountFragment.class)) {
                            ((AccountFragment) fragment).getFavoriteStationList(false);
                        }

                    }
                }

                @Override
                public void onResponse(String responseResult, String message, String status) {
                    // Status "0" on the string callback is shown to the user as an alert
                    // with the server message.
                    if (status.equals("0")) {
                        mAppContext.showAlertDialog(MainActivity.this, message, "Ok");
                    }

                }
            }, isDisplayProgressDialog);
        } catch (Exception e) {
            // A failure while starting the request is only printed; the shared list stays empty.
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored user_id to the logout request with a progress dialog. Whatever status the
     * String callback brings, the local session is cleared and the activity finishes.
     */
    public void logoutUser() {
        try {
            new ReqResAPICallBacks().logoutUser(MainActivity.this, new ReqRespCallBack() {
                @Override
                public void onResponse(Object responseResult, String message, String status) {

                }

                @Override
                public void onResponse(String responseResult, String message, String status) {
                    sessionManager.logoutUser();
                    finish();
                }

            }, mUserDetails.get("user_id"), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * Implemented listener-interface for change fragment over here
     ***/

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Builds the fragment for the chosen tab and its arguments, and sets the title, mPosition
        // and the logout item's visibility. Case 0 and the logged-out account case leave
        // mCurrentFragment null, so nothing is placed in the container.
        Bundle bundle = new Bundle();
        Fragment mCurrentFragment = null;
        switch (tab.getPosition()) {

            case 0:
                // The start tab leaves this screen entirely: the splash activity opens and this
                // one finishes.
                startActivity(new Intent(MainActivity.this, SplashActivity.class));
                finish();

                if (menuItem != null) {
                    menuItem.setVisible(false);
                }

                break;
            case 1:
                mCurrentFragment = new MapFragment();
                getSupportActionBar().setTitle("Station Finder");
                // "5" (nearest stations) reaches the map once, to open the station drawer over it
                bundle.putString("POSITION", mPosition);
                // Reset after the old value is passed on, so later map selections send "1" instead
                // of "5".
                mPosition = "1";


                if (menuItem != null) {
                    menuItem.setVisible(false);
                }
                break;
            case 2:
                mCurrentFragment = new HelpFragment();
                getSupportActionBar().setTitle("We're here to help");
                mPosition = "2";

                if (menuItem != null) {
                    menuItem.setVisible(false);
                }
                break;
            case 3:
                mCurrentFragment = new NewsFragment();
                getSupportActionBar().setTitle("NEWS");
                mPosition = "3";
                if (menuItem != null) {
                    menuItem.setVisible(false);
                }
                break;
            case 4:
                if (sessionManager.isLoggedIn()) {
                    mCurrentFragment = new AccountFragment();
                    getSupportActionBar().setTitle("My Account");
                    mPosition = "4";
                    if (menuItem != null) {
                        menuItem.setVisible(true);
                    }
                } else {
                    // Logged out: a dialog that can't be cancelled offers login. Both buttons
                    // reselect the tab in mPosition, which still holds the previous tab because
                    // this branch does not change it. For example, from news ("3") the tab bar
                    // moves back to tab 3 and onTabSelected builds a fresh NewsFragment.
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(this);
                    }
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.txt_login_required))
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                    mTabLayout.getTabAt(Integer.parseInt(mPosition)).select();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    mTabLayout.getTabAt(Integer.parseInt(mPosition)).select();
                                }
                            }).show();
                }
                break;
        }
        // Reached only when a tab produced a fragment. The icons are updated before the fragment
        // is placed.
        if (mCurrentFragment != null) {
            manageTabLayout(tab.getPosition());
            // While AccountFragment's static flag is set, the map receives the account screen's
            // latitude and longitude instead of POSITION. In every other case POSITION is added,
            // unless case 1 already put the old value.
            if (AccountFragment.isFromAccount && mCurrentFragment.getClass().equals(MapFragment.class)) {
                bundle.putString("LATITUDE", AccountFragment.latitude);
                bundle.putString("LONGITUDE", AccountFragment.longitude);
            } else if (!bundle.containsKey("POSITION")) {
                bundle.putString("POSITION", mPosition);
            }

            mCurrentFragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Placement rules. With a map on top, the new fragment is added over it, so the map
            // stays underneath. Going from another screen to the map, an existing map (not reached
            // from the account screen) is uncovered by removing every other fragment, and the
            // newly built MapFragment is dropped. The remaining cases add over the current
            // fragment, or replace when the container is empty.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);

            if (fragment != null) {
                if (fragment.getClass().equals(MapFragment.class)) {
                    fragmentTransaction.add(R.id.container_body, mCurrentFragment);
                } else if (mCurrentFragment.getClass().equals(MapFragment.class)) {
                    if (isFragmentPresent(mCurrentFragment) && !AccountFragment.isFromAccount) {
                        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                        for (Fragment mFragment : fragmentList) {
                            if (mFragment instanceof MapFragment) {
                                continue;
                            }
                            // Each removal commits its own transaction. fragmentTransaction then
                            // commits with nothing in it.
                            getSupportFragmentManager().beginTransaction().remove(mFragment).commit();
                        }
                    } else {
                        fragmentTransaction.replace(R.id.container_body, mCurrentFragment);
                    }
                } else {
                    fragmentTransaction.add(R.id.container_body, mCurrentFragment);
                }
            } else {
                fragmentTransaction.replace(R.id.container_body, mCurrentFragment);
            }
            fragmentTransaction.commit();
        }
    }

    /**
     * True when some fragment in the manager has exactly the argument's class; subclasses do not
     * match.
     */
    private boolean isFragmentPresent(Fragment mCurrentFragment) {
        boolean isFragmentPresent = false;
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment.getClass().equals(mCurrentFragment.getClass())) {
                isFragmentPresent = true;
                break;
            }
        }
        return isFragmentPresent;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Empty body, so the back key does nothing here. The screen is left through the start tab or
     * logout, which call finish.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts are handled only while this
        // activity is in front.
        unregisterReceiver(notificationReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver();
        // Each resume, for example after returning from LoginActivity, refetches the stations with
        // a progress dialog.
        getStationList(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        menuItem = menu.findItem(R.id.menu_logout);
        // Logout shows only on the account tab. onTabSelected keeps it in step after this first
        // inflation.
        if (mPosition.equals("4")) {
            menuItem.setVisible(true);
        } else {
            menuItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The logout item first asks for confirmation; only the positive button calls logoutUser.
        if (item.getItemId() == R.id.menu_logout) {

            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            builder.setTitle(getString(R.string.title_please_confirm))
                    .setMessage(getString(R.string.msg_logout))
                    .setNegativeButton(getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.txt_log_out), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            logoutUser();
                        }
                    }).show();

        }

        return super.onOptionsItemSelected(item);
    }
}
