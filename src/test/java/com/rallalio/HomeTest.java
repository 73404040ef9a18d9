/*
 * Robolectric tests for the home screen (SplashActivity). They cover the location permission
 * request and its answer, the dialog shown when location is off, the buttons that start other
 * screens, the unread-notification counter and device registration after login. Each test builds
 * the activity, drives it by clicks, lifecycle calls or changes made through backend, and then
 * checks the started Intent, a dialog, a view or the shared Constants.stationList. Station loads
 * and the counter fill in after setup returns, so tests wait for them with waitUntil instead of
 * asserting at once.
 */
package com.rallalio;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.rallalio.activity.LoginActivity;
import com.rallalio.activity.MainActivity;
import com.rallalio.activity.NotificationActivity;
import com.rallalio.activity.SplashActivity;
import com.rallalio.app.Constants;
import com.rallalio.app.SessionManager;
import com.rallalio.fragments.MapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends TestBase {

    /**
     * The two location permissions in the order the home screen requests them. assertArrayEquals
     * compares element by element, so the order must match as well as the set.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Runs a home screen through its full start-up and returns it. Tests that later pause or
     * resume the screen keep the ActivityController instead.
     */
    private SplashActivity home() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /* Job 2: without permission the home screen asks for it; once granted it loads the station list. */
    @Test
    public void asksForLocationThenLoadsStationsWhenGranted() throws Exception {
        // Keeping the controller, not just the activity, lets the test pause and resume this same
        // instance further down.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity home = controller.get();
        // No permission is granted before setup, so start-up is expected to have requested
        // location under request code 1.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(LOCATION, request.requestedPermissions);

        // The answer comes while the screen is paused, and the screen resumes right after it: both load.
        controller.pause();
        // The grant reaches the shadow before onRequestPermissionsResult is called. A permission
        // check made while handling the answer, or on the resume that follows, therefore sees it
        // granted.
        grantLocation();
        home.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.resume();
        // The expected count comes from the backend's own answer, so the test follows whatever
        // station data the server holds rather than a fixed number.
        int stations = backend("stationList").getJSONArray("details").length();
        waitUntil(() -> Constants.stationList.size() == stations);
        // Outstanding requests finish before the last check, so the load started by the resume has
        // also landed. The equality check then requires that two loads leave one entry per
        // station, not two.
        finishRequests();
        assertEquals(stations, Constants.stationList.size());
        // Without this check the test would also pass on an empty backend list, because 0 equals 0
        // in the waits above.
        assertTrue(stations > 0);
    }

    /* Job 2: with permission and location on, the station list comes from the backend at once. */
    @Test
    public void withLocationLoadsStationList() throws Exception {
        grantLocation();
        SplashActivity home = home();
        // A null last request shows that, with permission already held, the screen never asked
        // again.
        assertNull(shadowOf(home).getLastRequestedPermission());
        int stations = backend("stationList").getJSONArray("details").length();
        waitUntil(() -> Constants.stationList.size() == stations);
        // Comparing the first station_id also checks order: index 0 of the app's list must match
        // index 0 of the backend's details array.
        assertEquals(backend("stationList").getJSONArray("details").getJSONObject(0).getString("station_id"),
                Constants.stationList.get(0).getStationId());
    }

    /* Job 2: with location off, the home screen asks to enable it; Enable opens the location settings. */
    @Test
    public void locationDisabledAsksToEnableIt() {
        grantLocation();
        // Permission is granted but the provider reports location disabled, so the screen takes
        // the enable-location path instead of loading stations.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        SplashActivity home = home();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enable Location", shadowOf(dialog).getTitle().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button is expected to start the system location settings, which are
        // identified by the Intent's action rather than by a component.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertTrue(Constants.stationList.isEmpty());
    }

    /* Job 2: browse map, nearest stations, the bell and the additional-features link open their screens. */
    @Test
    public void buttonsOpenTheirScreens() {
        SplashActivity home = home();
        // Browse map and nearest stations both start MainActivity; only the POSITION extra tells
        // them apart ("1" and "5").
        click(home.findViewById(R.id.img_browse_map));
        assertMain(shadowOf(home).getNextStartedActivity(), "1");
        click(home.findViewById(R.id.img_nearest_stations));
        assertMain(shadowOf(home).getNextStartedActivity(), "5");
        // Only after nearest stations is the screen checked as finishing. The bell and link clicks
        // below still run on that finishing activity.
        assertTrue(home.isFinishing());

        click(home.findViewById(R.id.fl_notification));
        assertEquals(NotificationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home.findViewById(R.id.txt_additional_features));
        Intent web = shadowOf(home).getNextStartedActivity();
        // The link goes out as ACTION_VIEW with a parsed Uri, so no particular app is named in the
        // Intent.
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://www.stationfinder.example"), web.getData());
    }

    /* Job 2: my account asks to log in when logged out (Ok opens login), else opens the account tab. */
    @Test
    public void myAccountNeedsLogin() {
        SplashActivity home = home();
        // No session exists yet at this point, so the tap shows the login-required dialog rather
        // than starting a screen.
        click(home.findViewById(R.id.img_my_account));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.txt_login_required), shadowOf(prompt).getMessage().toString());
        click(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A session created straight through SessionManager, without the login screen, is enough
        // for the same tap to open the account tab (POSITION "4").
        new SessionManager(app).createLoginSession("7", "Ada", "Lee", "ada@example.com", "90802", "94105");
        click(home.findViewById(R.id.img_my_account));
        assertMain(shadowOf(home).getNextStartedActivity(), "4");
    }

    /* Job 2: browse map shows the map alone (nearest stations' drawer over it: MapTest). */
    @Test
    public void browseMapShowsMapAlone() {
        grantLocation();
        // MainActivity starts directly with POSITION "1", the value the browse map button sends.
        MainActivity map = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("POSITION", "1")).setup().get();
        waitUntil(() -> !Constants.stationList.isEmpty());
        // A one-element List.of makes this an exact check: the fragment manager holds the map
        // fragment and nothing else, so no drawer is added at this position.
        assertEquals(List.of(MapFragment.class), fragmentClasses(map));
    }

    /* Job 2: the bell shows the logged-in user's unread count each time the home screen comes to the front. */
    @Test
    public void unreadCounterUpdatesOnResume() throws Exception {
        grantLocation();
        // logIn returns the user's id, which the calls below use to add notifications for that
        // user on the server.
        String userId = logIn();
        backend("addNotification", "user_id", userId, "title", "Station back online", "text", "H70 is online");
        backend("addNotification", "user_id", userId, "title", "Station offline", "text", "H35 is offline");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        TextView counter = controller.get().findViewById(R.id.txt_notification_counter);
        // The counter becomes visible only once the unread count arrives, so the test waits on
        // visibility before reading the text.
        waitUntil(() -> counter.getVisibility() == View.VISIBLE);
        assertEquals("2", counter.getText().toString());

        backend("addNotification", "user_id", userId, "title", "New station", "text", "Opening soon");
        // A pause and resume makes the screen fetch the count again; with a third unread
        // notification the text becomes "3".
        controller.pause().resume();
        waitUntil(() -> counter.getText().toString().equals("3"));

        backend("markNotificationAsRead", "user_id", userId, "is_single", "0");
        controller.pause().resume();
        // After marking as read, the counter is expected to disappear entirely (GONE) rather than
        // show a number.
        waitUntil(() -> counter.getVisibility() == View.GONE);
    }

    /* Job 2: the first home screen after login registers the device for notifications. */
    @Test
    public void registersDeviceForNotificationsAfterLogin() throws Exception {
        logIn();
        SessionManager session = new SessionManager(app);
        // An empty status means the device is not registered yet; "1" marks a registration the
        // server accepted.
        assertEquals("", session.getNotificationStatus());
        // A server answering with an HTTP error status registers nothing, and the next start tries again.
        String api = answerWithHttpErrors();
        home();
        // The status is read only after callsDone, so the empty value reflects a finished failed
        // attempt rather than one still running.
        callsDone();
        assertEquals("", session.getNotificationStatus());
        System.setProperty("rallalio.api.url", api);
        home();
        waitUntil(() -> session.getNotificationStatus().equals("1"));
    }

    /**
     * Checks that an Intent targets MainActivity with the given POSITION. getStringExtra means the
     * position travels as a String, not an int.
     */
    private static void assertMain(Intent intent, String position) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(position, intent.getStringExtra("POSITION"));
    }

    /**
     * Collects the class of every fragment the support manager holds, in its order, so a test can
     * compare the whole set with one assertEquals.
     */
    private static List<Class<?>> fragmentClasses(MainActivity activity) {
        List<Class<?>> classes = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            classes.add(fragment.getClass());
        }
        return classes;
    }
}
