/*
 * Robolectric tests for the map screen and the station drawer in MainActivity. They cover markers,
 * the station sheet with directions, favourites set and removed from the map, location updates
 * across the lifecycle, drawer filters and search, and favourite shortcuts. Most tests start from
 * openMap, move the device with moveDeviceTo, then find markers by title and check texts, icons,
 * the shown fragment and its LATITUDE/LONGITUDE arguments. Where the server holds the result,
 * backend calls read it back, and waits cover anything that arrives after a click.
 */
package com.rallalio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rallalio.activity.LoginActivity;
import com.rallalio.activity.MainActivity;
import com.rallalio.activity.SplashActivity;
import com.rallalio.app.Constants;
import com.rallalio.fragments.DrawerFragment;
import com.rallalio.fragments.MapFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends TestBase {

    /* Job 8: marker -> info window -> bottom sheet with the station's details; directions; my location. */
    @Test
    public void markerOpensStationSheetWithDirectionsAndMyLocation() {
        MainActivity main = openMap();
        // This device position is the start point for the distance shown in the sheet and for the
        // directions link below.
        moveDeviceTo(34.0903, -118.3849);
        // Markers are checked by drawable name; this station is expected to show the yellow one.
        assertEquals("ic_tz_map_yellow_marker", icon(marker(main, "Capitol Grove Station")));

        openSheet(main, "Capitol Grove Station");
        // Opening the sheet leaves it fully expanded, not just peeking.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(main.findViewById(R.id.linear_layout_bottom_sheet)).getState());
        assertEquals("Capitol Grove Station", text(main, R.id.txt_station_name));
        // The address spans two lines, street first, then city and state.
        assertEquals("1601 J St\nSacramento, CA", text(main, R.id.txt_address));
        assertEquals("354.89 mi", text(main, R.id.txt_distance));
        assertEquals("89.38% Uptime", text(main, R.id.txt_uptime));
        assertEquals("H70 Pump: Limited", text(main, R.id.txt_station_status));
        // Opening hours come as one line per group of days, joined with a newline.
        assertEquals("Mon - Fri: 5:00 AM to 11:00 PM\nSat - Sun: 7:00 AM to 9:00 PM", text(main, R.id.txt_pump_timing));

        click(main.findViewById(R.id.img_popup_direction));
        Intent directions = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The directions link carries the device position as saddr and the station as daddr, each
        // written as latitude,longitude.
        assertEquals("http://maps.google.com/maps?saddr=34.0903,-118.3849&daddr=38.5781,-121.4884", directions.getDataString());

        // The device stands at Sunset Ridge: "my location" brings that marker's point to the map's centre.
        ImageView here = marker(main, "Sunset Ridge Hydrogen");
        View map = main.findViewById(R.id.map);
        click(main.findViewById(R.id.btn_my_location));
        // The marker's horizontal middle must be within 1 pixel of the map's middle, and its
        // bottom edge, where the marker points, at half the height.
        assertEquals(map.getWidth() / 2.0, (here.getLeft() + here.getRight()) / 2.0, 1);
        assertEquals(map.getHeight() / 2.0, here.getBottom(), 1);
    }

    /* Job 9: a logged-in user saves a station as home from the map, then removes it. */
    @Test
    public void favouriteFromMapSetsThenRemovesOnBackend() throws Exception {
        // Favourites need a login; the returned id is used to read the user's favourites back from
        // the server.
        String userId = logIn();
        MainActivity main = openMap();
        openSheet(main, "Harbor Point H2");
        ImageView fav = main.findViewById(R.id.img_fav_type);

        click(fav);
        // The favourite icon opens a popup window of choices, and img_home saves the station as
        // home.
        click(popup().findViewById(R.id.img_home));
        waitUntil(() -> favourites(userId).length() == 1);
        assertEquals("1001", favourites(userId).getJSONObject(0).getString("station_id"));
        // fav_type "0" is the home type, and the sheet's icon switches to the white home at once.
        assertEquals("0", favourites(userId).getJSONObject(0).getString("fav_type"));
        assertEquals("ic_white_home", icon(fav));

        // Remove acts once the app has taken the server's answer into its station list.
        waitUntil(() -> "0".equals(Constants.stationList.get(0).getFavouriteType()));
        // A station that is no favourite shows the empty heart, not the last station's icon.
        openSheet(main, "Capitol Grove Station");
        assertEquals("ic_white_heart_outline", icon(fav));
        openSheet(main, "Harbor Point H2");
        assertEquals("ic_white_home", icon(fav));
        // Clicking the icon on a station that is already a favourite opens the same popup, this
        // time used for remove.
        click(fav);
        click(popup().findViewById(R.id.img_remove));
        // Removal is confirmed on the server first, then the icon is checked to have gone back to
        // the outline heart.
        waitUntil(() -> favourites(userId).length() == 0);
        assertEquals("ic_white_heart_outline", icon(fav));
    }

    /* Job 8: the map takes location fixes only while it is shown: it stops when paused, starts again on resume, and stops for good when closed. */
    @Test
    public void mapTakesLocationFixesOnlyWhileShown() {
        // Location is granted first, so the map is able to register for fixes.
        grantLocation();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("POSITION", "1")).setup();
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Registration may come after setup returns, so only the first check waits; the later
        // checks run right after each lifecycle call.
        waitUntil(() -> !locations.getLocationUpdateListeners().isEmpty());
        controller.pause();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        controller.resume();
        assertFalse(locations.getLocationUpdateListeners().isEmpty());
        // The close goes through pause, stop and destroy in turn, and afterwards no listener
        // remains.
        controller.pause().stop().destroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    /* Job 9: logged out, the favourite icon asks for a login instead; Ok opens the login screen. */
    @Test
    public void favouriteWhenLoggedOutAsksToLogIn() {
        MainActivity main = openMap();
        openSheet(main, "Harbor Point H2");
        click(main.findViewById(R.id.img_fav_type));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.txt_login_required_favorite), shadowOf(prompt).getMessage().toString());
        // The login prompt replaces the favourite popup, so no popup window has been shown.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        click(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /* Job 10: the drawer splits stations by network, narrows them by miles and by text; a tap centres the map. */
    @Test
    public void drawerListsFilterAndCentreMap() {
        MainActivity main = openMap();
        moveDeviceTo(34.0522, -118.2437);
        // img_menu puts the drawer fragment in place of the map.
        click(main.findViewById(R.id.img_menu));
        View drawer = shownFragment(main).getView();
        // Stations are split into two lists, own network and third party, and each is expected in
        // exactly this row order.
        assertEquals(asList("Sunset Ridge Hydrogen", "Capitol Grove Station", "Lakeside Grand H2", "Torrance Gateway H2"), names(drawer, R.id.list_rallalio_stations));
        assertEquals(asList("Harbor Point H2", "Mission Bay H2 Fuel", "Bayshore Fuel Cell Stop", "Arroyo Parkway Hydrogen (Coming Soon)"), names(drawer, R.id.list_third_party_stations));

        ((Spinner) drawer.findViewById(R.id.spn_truezwro_stations)).setSelection(3);  // 10 Miles
        ((Spinner) drawer.findViewById(R.id.spn_third_party_stations)).setSelection(2);  // 25 Miles
        // The spinners report their new selection through the main looper, so it runs idle before
        // the lists are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Within 10 miles of the device only Sunset Ridge remains in the own-network list; the
        // 25-mile filter keeps two third-party stations.
        assertEquals(asList("Sunset Ridge Hydrogen"), names(drawer, R.id.list_rallalio_stations));
        assertEquals(asList("Harbor Point H2", "Arroyo Parkway Hydrogen (Coming Soon)"), names(drawer, R.id.list_third_party_stations));

        ((TextView) drawer.findViewById(R.id.edt_search)).setText("oakland");
        // The text search overrides the mile filters set above: Lakeside Grand H2, dropped by the
        // 10-mile limit, returns even though its name does not contain "oakland".
        assertEquals(asList("Lakeside Grand H2"), names(drawer, R.id.list_rallalio_stations));
        assertEquals(asList(), names(drawer, R.id.list_third_party_stations));

        click(row(drawer, R.id.list_rallalio_stations, 0));
        assertTrue(shownFragment(main) instanceof MapFragment);
        // Tapping a row swaps back to MapFragment, passing the station's coordinates as strings in
        // its arguments.
        assertEquals("37.8114", shownFragment(main).getArguments().getString("LATITUDE"));
        assertEquals("-122.2560", shownFragment(main).getArguments().getString("LONGITUDE"));
    }

    /* Job 10: "nearest stations" on the home screen opens the map with the station drawer over it. */
    @Test
    public void nearestStationsOpensDrawerOverMap() {
        grantLocation();
        // The home screen is built only to capture the Intent its nearest-stations button sends;
        // the stations must be loaded before the click.
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> !Constants.stationList.isEmpty());
        click(home.findViewById(R.id.img_nearest_stations));
        // MainActivity is built from that captured Intent, so it receives the same POSITION extra.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Fragment transactions are committed through the main looper; idling it runs them before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(main) instanceof DrawerFragment);
        // All four own-network stations are listed, since no distance filter is chosen yet.
        assertEquals(4, names(shownFragment(main).getView(), R.id.list_rallalio_stations).size());
    }

    /* Job 11: the map's search field opens the drawer; a suggestion is geocoded and marked pink on the map. */
    @Test
    public void placeSearchMarksAddressOnMap() {
        MainActivity main = openMap();
        String place = "500 Grand Ave, Oakland, CA 94610, USA";
        ShadowDeviceGeocoder.places.put(place, new double[]{37.8, -122.2});
        click(main.findViewById(R.id.edt_search));
        View drawer = shownFragment(main).getView();
        // Clicking the map's search field opens the drawer and moves focus to the drawer's own
        // search field.
        assertTrue(drawer.findViewById(R.id.edt_search).isFocused());

        ((TextView) drawer.findViewById(R.id.edt_search)).setText("grand ave");
        GridView results = drawer.findViewById(R.id.list_search_result);
        // Suggestions arrive after the text change, so the test waits until exactly one is listed.
        waitUntil(() -> results.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.ll_search_result).getVisibility());
        assertEquals(place, results.getAdapter().getItem(0));

        // performItemClick with a null view and position 0 fires the list's listener as a tap on
        // the first suggestion.
        results.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The map fragment receives the geocoded latitude as given ("37.8"), and the search field
        // keeps the full address.
        assertEquals("37.8", shownFragment(main).getArguments().getString("LATITUDE"));
        assertEquals(place, text(main, R.id.edt_search));
        // The marker's title is the address rewritten as spelled here, with line breaks after the
        // first two parts and a comma after every part.
        ImageView pin = marker(main, "500 Grand Ave,\nOakland,\nCA 94610,USA,");
        assertEquals("ic_map_pink_marker", icon(pin));
        click(pin);
        ViewGroup map = main.findViewById(R.id.map);
        // The info window is taken as the first child of the map's last child; it must hold a
        // single text view with the title and nothing else.
        ViewGroup window = (ViewGroup) ((ViewGroup) map.getChildAt(map.getChildCount() - 1)).getChildAt(0);
        assertEquals(1, window.getChildCount());
        assertEquals("500 Grand Ave,\nOakland,\nCA 94610,USA,", ((TextView) window.getChildAt(0)).getText().toString());
    }

    /* Job 11: the drawer's "my location" entry opens the map at the device's position. */
    @Test
    public void myLocationEntryOpensMapAtDevice() {
        MainActivity main = openMap();
        // The position is set before the drawer opens, so the my-location entry has a fix to send.
        moveDeviceTo(34.0522, -118.2437);
        click(main.findViewById(R.id.edt_search));
        click(shownFragment(main).getView().findViewById(R.id.txt_my_location));
        assertTrue(shownFragment(main) instanceof MapFragment);
        assertEquals("34.0522", shownFragment(main).getArguments().getString("LATITUDE"));
        assertEquals("-118.2437", shownFragment(main).getArguments().getString("LONGITUDE"));
    }

    /* Job 12: with the search field focused and empty, the drawer lists the user's favourites; a tap centres the map. */
    @Test
    public void drawerFavouritesCentreMap() throws Exception {
        String userId = logIn();
        // The favourite is stored on the server before the map opens, so the drawer's load
        // includes it; type "1" is the work type.
        backend("setUserFavoriteStation", "user_id", userId, "station_id", "1007", "type", "1");
        MainActivity main = openMap();
        click(main.findViewById(R.id.edt_search));
        View drawer = shownFragment(main).getView();
        // With the search field focused and empty, the favourites section is visible even before
        // its list fills.
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.ll_favourite_station).getVisibility());
        waitUntil(() -> names(drawer, R.id.list_favorite_stations).size() == 1);
        assertEquals("Lakeside Grand H2", names(drawer, R.id.list_favorite_stations).get(0));
        View row = row(drawer, R.id.list_favorite_stations, 0);
        // A type "1" favourite shows the blue briefcase in its row.
        assertEquals("ic_blue_briefcase", icon(row.findViewById(R.id.img_fav_type)));

        click(row);
        assertTrue(shownFragment(main) instanceof MapFragment);
        assertEquals("37.8114", shownFragment(main).getArguments().getString("LATITUDE"));
        assertEquals("-122.2560", shownFragment(main).getArguments().getString("LONGITUDE"));
    }

    private static View popup() {
        // The favourite popup is a popup window, so it is reached through the application shadow
        // rather than the activity's view tree.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static JSONArray favourites(String userId) {
        // Wraps backend's checked exception so this method can run inside the waitUntil lambdas,
        // which call it repeatedly.
        try {
            return backend("userFavoriteStationList", "user_id", userId).getJSONArray("details");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String text(MainActivity main, int id) {
        // Reads the text of a TextView by id from the activity as a String.
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
