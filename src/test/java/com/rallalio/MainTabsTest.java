/*
 * Robolectric tests for MainActivity's bottom tabs and the screens behind them: switching tabs and
 * their icons, the news feed and its detail screen, editing the email and zip codes on the account
 * tab, logout, and the help links. Tests open the activity on a tab through the POSITION extra,
 * act on its views, and check the shown fragment, started Intents, the session and, through
 * backend calls, what the server stored. ShadowDeviceGeocoder.places decides which coordinates a
 * zip code resolves to. A zip with no entry there is not placed, and a placed zip leads to a
 * favourite station.
 */
package com.rallalio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.rallalio.activity.LoginActivity;
import com.rallalio.activity.MainActivity;
import com.rallalio.activity.NewsDetailActivity;
import com.rallalio.activity.SplashActivity;
import com.rallalio.app.Constants;
import com.rallalio.app.SessionManager;
import com.rallalio.custom.CenteredToolbar;
import com.rallalio.fragments.MapFragment;
import com.rallalio.fragments.NewsFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTabsTest extends TestBase {

    /**
     * Starts MainActivity on the tab named by the POSITION string. The Intent names no component;
     * Robolectric's builder supplies the class.
     */
    private static MainActivity openTab(String position) {
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("POSITION", position)).setup().get();
    }

    /**
     * The fragment in container_body is the one on screen. Tab switches replace it, so tests use
     * this to see which screen a tab brought up.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /**
     * Reads the drawable resource a tab's icon was created from, so tests can tell selected icons
     * from default ones by resource id.
     */
    private static int icon(MainActivity main, int tab) {
        return shadowOf(((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(tab).getIcon()).getCreatedFromResId();
    }

    /* Job 20: tabs switch fragments and icons; the account tab logged out prompts and, on Cancel, reselects the last tab; start goes home. */
    @Test
    public void tabsSwitchScreensAndIcons() {
        grantLocation();
        MainActivity main = openTab("2");
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Opening on "2" selects tab 2 from the start, while the other tabs, such as start at 0,
        // keep their default icons.
        assertEquals(R.drawable.help_selected, icon(main, 2));
        assertEquals(R.drawable.start_default, icon(main, 0));

        // The fragment may appear only after select returns, so the test waits for it before
        // checking icons.
        tabs.getTabAt(3).select();
        waitUntil(() -> shown(main) instanceof NewsFragment);
        assertEquals(R.drawable.news_selected, icon(main, 3));
        // Moving away puts the previous tab's icon back to its default, so only the current tab
        // shows a selected icon among those checked.
        assertEquals(R.drawable.help_default, icon(main, 2));

        // When logged out, the account tab does not open its screen; it shows the login-required
        // prompt instead.
        tabs.getTabAt(4).select();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.txt_login_required), shadowOf(prompt).getMessage());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancel moves the selection back to the tab chosen before (3, news) and leaves the
        // account icon at its default.
        waitUntil(() -> tabs.getSelectedTabPosition() == 3);
        assertEquals(R.drawable.account_default, icon(main, 4));

        tabs.getTabAt(1).select();
        waitUntil(() -> shown(main) instanceof MapFragment);
        assertEquals(R.drawable.map_selected, icon(main, 1));
        assertEquals(R.drawable.news_default, icon(main, 3));

        // Tab 0 swaps no fragment: it starts the home screen and finishes MainActivity.
        tabs.getTabAt(0).select();
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // The screens' toolbar also takes a title set in its layout.
        CenteredToolbar titled = new CenteredToolbar(main, Robolectric.buildAttributeSet().addAttribute(R.attr.title, "Stations").build());
        // Built from an attribute set holding only a title, the toolbar is expected to show
        // exactly one text, that title.
        assertEquals(List.of("Stations"), texts(titled));
    }

    /* Job 16: the news tab lists the feed as "Month dd, yyyy: title"; a tap opens the item's title and content. */
    @Test
    public void newsTabListsFeedAndOpensItem() {
        MainActivity main = openTab("3");
        RecyclerView news = main.findViewById(R.id.rec_news);
        // The feed has three items; the wait lasts until the RecyclerView has laid out a child for
        // each one.
        waitUntil(() -> news.getChildCount() == 3);
        // Each title is the item's date, written as full month name, two-digit day and year, then
        // a colon and the item title.
        assertEquals("March 05, 2019: New 70 MPa dispenser opens in Oakland", ((TextView) news.getChildAt(0).findViewById(R.id.txt_news_title)).getText().toString());
        assertEquals("February 12, 2019: Five tips for your first hydrogen fill-up", ((TextView) news.getChildAt(2).findViewById(R.id.txt_news_title)).getText().toString());

        // Tapping item 1 starts NewsDetailActivity. The test builds that activity from the
        // captured Intent, so what it shows comes from the extras the list supplied.
        click(news.getChildAt(1));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, opened).setup().get();
        // The HTML goes in whole, with its '#' colour, not as a URL that the '#' would cut.
        String shown = shadowOf((WebView) detail.findViewById(R.id.webview_news_detail)).getLastLoadDataWithBaseURL().data;
        // The loaded HTML doubles as the failure message, so a failing check prints what actually
        // arrived in the WebView.
        assertTrue(shown, shown.contains("<b>Sacramento station on limited supply this week</b>"));
        assertTrue(shown, shown.contains("<h2>Limited supply at Capitol Grove</h2>"));

        // The feed's English dates are read on a device in another language too.
        Locale.setDefault(Locale.GERMANY);
        news.getAdapter().notifyItemChanged(0);
        // The month name follows the device language ("März") while the English feed date still
        // parses, so reading and display cannot share one locale.
        waitUntil(() -> ((TextView) news.getChildAt(0).findViewById(R.id.txt_news_title)).getText().toString()
                .equals("März 05, 2019: New 70 MPa dispenser opens in Oakland"));
    }

    /* Job 13: the account tab shows the session's email and zips; Done updates the email on the server and in the session, or shows the error. */
    @Test
    public void accountTabUpdatesEmail() throws Exception {
        logIn();
        grantLocation();
        MainActivity main = openTab("4");
        EditText email = main.findViewById(R.id.edt_email_address);
        // The email field is compared with the session's stored value; the zip fields are expected
        // to hold 90802 and 94105 from the logged-in user.
        assertEquals(new SessionManager(app).getUserDetails().get("email"), email.getText().toString());
        assertEquals("90802", ((EditText) main.findViewById(R.id.edt_home_zipcode)).getText().toString());
        assertEquals("94105", ((EditText) main.findViewById(R.id.edt_work_zipcode)).getText().toString());

        email.setText("not-an-email");
        // Calling onEditorAction with IME_ACTION_DONE acts as the keyboard's Done key; a malformed
        // address stops with the validation message.
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(app.getString(R.string.err_enter_valid_email), ((TextView) main.findViewById(R.id.txt_error_message)).getText().toString());

        String changed = newEmail();
        email.setText(changed);
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The test waits on the session value, which changes once the update completes. The login
        // call below then shows the server accepts the new email with the account's password.
        waitUntil(() -> changed.equals(new SessionManager(app).getUserDetails().get("email")));
        assertEquals("1", backend("login", "email", changed, "pwd", "secret1").getString("status"));
    }

    /* Job 13: a work zip (leaving the field) and a home zip (Done) make their nearest stations the home and work favourites; a tap opens the map there. */
    @Test
    public void accountTabZipsSetNearestFavouritesAndOpenMap() throws Exception {
        String userId = logIn();
        grantLocation();
        // Only these two zips resolve in this test; each put fixes where the geocoder places that
        // zip.
        ShadowDeviceGeocoder.places.put("95814", new double[]{38.58, -121.49});
        ShadowDeviceGeocoder.places.put("90046", new double[]{34.10, -118.37});
        MainActivity main = openTab("4");
        // Waits for all eight stations, since a zip's favourite is picked from this list.
        waitUntil(() -> Constants.stationList.size() == 8);
        EditText home = main.findViewById(R.id.edt_home_zipcode);
        EditText work = main.findViewById(R.id.edt_work_zipcode);
        GridView favourites = main.findViewById(R.id.list_favourite_stations);

        // Giving the work field focus and then taking it away triggers its save without Done.
        work.requestFocus();
        work.setText("90046");
        work.clearFocus();
        // The station list is checked again so the next step starts with all eight stations
        // present.
        waitUntil(() -> favourites.getChildCount() == 1 && Constants.stationList.size() == 8);

        // Four digits fail validation, so the error message shows and nothing is saved.
        home.setText("9581");
        home.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(app.getString(R.string.err_enter_valid_zip), ((TextView) main.findViewById(R.id.txt_error_message)).getText().toString());
        home.setText("95814");
        home.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A placed home zip adds a second favourite next to the work one.
        waitUntil(() -> favourites.getChildCount() == 2);
        JSONArray saved = backend("userFavoriteStationList", "user_id", userId).getJSONArray("details");
        // Maps each saved station_id to its type, so the check below ignores the order the server
        // returns them in.
        Map<String, String> types = new HashMap<>();
        for (int i = 0; i < saved.length(); i++) {
            types.put(saved.getJSONObject(i).getString("station_id"), saved.getJSONObject(i).getString("type"));
        }
        // The home zip 95814 led to station 1004 with type "0", and the work zip 90046 led to
        // station 1002 with type "1".
        assertEquals(Map.of("1004", "0", "1002", "1"), types);

        // Searches the grid cells for the one whose texts include the station name; if several
        // matched, the last one would be kept.
        View capitol = null;
        for (int i = 0; i < favourites.getChildCount(); i++) {
            if (texts(favourites.getChildAt(i)).contains("Capitol Grove Station")) {
                capitol = favourites.getChildAt(i);
            }
        }
        click(capitol);
        // Tapping a favourite switches to the map tab (position 1) and shows MapFragment there.
        waitUntil(() -> shown(main) instanceof MapFragment && ((TabLayout) main.findViewById(R.id.tab_layout)).getSelectedTabPosition() == 1);
        ViewGroup map = main.findViewById(R.id.map);
        // The camera centres on the tapped station, so its marker ends up at the map's centre, and
        // clicking it opens a window with the station name.
        waitUntil(() -> markerAtCentre(map) != null);
        click(markerAtCentre(map));
        assertTrue(texts(map).contains("Capitol Grove Station"));
    }

    /* Job 13: leaving the email field, a zip that can't be placed and an empty zip save no favourite. */
    @Test
    public void accountTabSavesNoFavouriteWithoutAPlace() throws Exception {
        String userId = logIn();
        grantLocation();
        // Only 90802 resolves at first; 00000 never gets an entry, and 95814 is added further
        // down.
        ShadowDeviceGeocoder.places.put("90802", new double[]{33.77, -118.19});
        MainActivity main = openTab("4");
        waitUntil(() -> Constants.stationList.size() == 8);
        EditText email = main.findViewById(R.id.edt_email_address);
        EditText home = main.findViewById(R.id.edt_home_zipcode);
        EditText work = main.findViewById(R.id.edt_work_zipcode);

        // Focusing the email field and leaving it unchanged must not save a favourite.
        email.requestFocus();
        email.clearFocus();
        // 00000 passes the zip format check, but the geocoder has no place for it, so no favourite
        // follows.
        home.setText("00000");
        home.onEditorAction(EditorInfo.IME_ACTION_DONE);
        work.setText("");
        work.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Lookups run one after another: once a placed work zip is saved, the ones above are done.
        ShadowDeviceGeocoder.places.put("95814", new double[]{38.58, -121.49});
        work.setText("95814");
        work.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A cell in the grid means the placed work zip has been saved, and by the
        // one-after-another rule the earlier lookups have finished too.
        waitUntil(() -> ((GridView) main.findViewById(R.id.list_favourite_stations)).getChildCount() > 0);
        // Lets remaining requests settle before asking the server, so a late save from an earlier
        // step would show up in the count.
        finishRequests();
        JSONArray saved = backend("userFavoriteStationList", "user_id", userId).getJSONArray("details");
        // Exactly one favourite remains, station 1004 from the work zip 95814; the unchanged
        // email, the unplaced zip and the empty zip added none.
        assertEquals(1, saved.length());
        assertEquals("1004", saved.getJSONObject(0).getString("station_id"));
    }

    /* Job 14: log out from the menu: confirm, the server unlinks the device, the session clears, the app opens as at its start. */
    @Test
    public void logOutFromAccountMenu() throws Exception {
        String userId = logIn();
        grantLocation();
        // Type "2" is stored on the server for station 1001 before the app opens.
        backend("setUserFavoriteStation", "user_id", userId, "station_id", "1001", "type", "2");
        String device = FirebaseInstanceId.getInstance().getToken();
        // Querying stationList with this device's token reports fav_type "2", showing the server
        // ties the device to the user's favourites.
        assertEquals("2", backend("stationList", "device_id", device).getJSONArray("details").getJSONObject(0).getString("fav_type"));
        MainActivity main = openTab("4");

        // clickMenuItem calls the options-menu handler directly, without opening the menu on
        // screen.
        shadowOf(main).clickMenuItem(R.id.menu_logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_logout), shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity finishes once logout has completed, so waiting on isFinishing also covers
        // the server call.
        waitUntil(main::isFinishing);

        assertFalse(new SessionManager(app).isLoggedIn());
        // The same device query now returns an empty fav_type, so the server no longer links the
        // device to the user.
        assertEquals("", backend("stationList", "device_id", device).getJSONArray("details").getJSONObject(0).getString("fav_type"));
        // These starts are read from the application in order, login first and then the home
        // screen; each getNextStartedActivity call takes the next one off the queue.
        assertEquals(LoginActivity.class.getName(), shadowOf(application()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SplashActivity.class.getName(), shadowOf(application()).getNextStartedActivity().getComponent().getClassName());
    }

    /* Job 15: the help links open their pages; the video opens in the app, or on the web when no app handles it. */
    @Test
    public void helpTabOpensLinksAndVideo() {
        MainActivity main = openTab("2");
        click(main.findViewById(R.id.img_twitter));
        assertView(main, "https://twitter.com/examplebrand");
        click(main.findViewById(R.id.img_facebook));
        assertView(main, "https://www.facebook.com/examplebrand");
        click(main.findViewById(R.id.img_insta));
        assertView(main, "http://instagram.com/examplebrand");
        click(main.findViewById(R.id.img_video));
        // With no missing handler checked yet, the video click starts the app-specific video URI.
        assertView(main, "vnd.youtube:exampleVideo");

        // A device with a browser and no video app.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=exampleVideo"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // checkActivities(true) makes starting an Intent that nothing resolves throw
        // ActivityNotFoundException, which is what sends the app to the web form.
        shadowOf(application()).checkActivities(true);
        click(main.findViewById(R.id.img_video));
        assertView(main, "http://www.youtube.com/watch?v=exampleVideo");
    }

    private static void assertView(MainActivity main, String url) {
        // Takes the next started Intent and requires a view action on exactly this data string.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }

    private android.app.Application application() {
        // app is cast to Application to reach the application shadow, which records activity
        // starts made outside an activity.
        return (android.app.Application) app;
    }

    /* The marker view standing on the map's centre (the camera target), if any. */
    private static View markerAtCentre(ViewGroup map) {
        // A child counts as centred when its bottom edge equals half the map's height and its
        // horizontal middle is within 1 pixel of the map's. The 1-pixel allowance absorbs integer
        // division: a child spanning 519 to 560 has middle 539, one off a 1080-wide map's 540.
        for (int i = 0; i < map.getChildCount(); i++) {
            View child = map.getChildAt(i);
            if (child instanceof ImageView && child.getBottom() == map.getHeight() / 2
                    && Math.abs((child.getLeft() + child.getRight()) / 2 - map.getWidth() / 2) <= 1) {
                return child;
            }
        }
        return null;
    }
}
