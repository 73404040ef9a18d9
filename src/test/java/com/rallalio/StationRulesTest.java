package com.rallalio;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rallalio.activity.MainActivity;
import com.rallalio.app.RallaLio;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class StationRulesTest extends TestBase {

    /* Rule: pump status -> marker colour (tz and plain sets) on the map and in the drawer's rows, with their texts. */
    @Test
    public void statusColoursMarkersAndRows() throws Exception {
        // With the data's mix, every status case and every colour of both sets: plain 1001 both Online, 1003 Offline
        // and empty, 1005 mixed, 1006 both empty; tz 1002 both Offline, 1004 Limited, 1007 empty and Online, 1008 both empty.
        backend("setStationStatus", "station_id", "1003", "h70_status", "Offline");
        backend("setStationStatus", "station_id", "1007", "h35_status", "");
        backend("setStationStatus", "station_id", "1008", "h35_status", "", "h70_status", "");
        try {
            MainActivity main = openMap();
            assertEquals("ic_map_green_marker", icon(marker(main, "Harbor Point H2")));
            assertEquals("ic_map_red_marker", icon(marker(main, "Mission Bay H2 Fuel")));
            assertEquals("ic_map_yellow_marker", icon(marker(main, "Bayshore Fuel Cell Stop")));
            assertEquals("ic_map_gray_marker", icon(marker(main, "Arroyo Parkway Hydrogen")));
            assertEquals("ic_tz_map_red_marker", icon(marker(main, "Sunset Ridge Hydrogen")));
            assertEquals("ic_tz_map_yellow_marker", icon(marker(main, "Capitol Grove Station")));
            assertEquals("ic_tz_map_blue_marker", icon(marker(main, "Lakeside Grand H2")));
            assertEquals("ic_tz_map_gray_marker", icon(marker(main, "Torrance Gateway H2(Coming Soon)")));

            click(main.findViewById(R.id.img_menu));
            View drawer = shownFragment(main).getView();
            assertEquals(asList("ic_tz_map_red_marker Sunset Ridge Hydrogen | 71.25 | - Currently Out of Service",
                    "ic_tz_map_yellow_marker Capitol Grove Station | 89.38% Uptime  | Limited Service",
                    "ic_tz_map_blue_marker Lakeside Grand H2 | 98.88% Uptime  | ",
                    "ic_tz_map_gray_marker Torrance Gateway H2 (Coming Soon) | Coming Soon | "), rows(drawer, R.id.list_rallalio_stations));
            assertEquals(asList("ic_map_green_marker Harbor Point H2 |  | ",
                    "ic_map_red_marker Mission Bay H2 Fuel |  | Currently Out of Service",
                    "ic_map_yellow_marker Bayshore Fuel Cell Stop |  | Limited Service",
                    "ic_map_gray_marker Arroyo Parkway Hydrogen (Coming Soon) | Coming Soon | "), rows(drawer, R.id.list_third_party_stations));

            // A search moves stations onto rows that showed another station's status.
            ((TextView) drawer.findViewById(R.id.edt_search)).setText("ay");
            assertEquals(asList("ic_tz_map_gray_marker Torrance Gateway H2 (Coming Soon) | Coming Soon | "), rows(drawer, R.id.list_rallalio_stations));
            assertEquals(asList("ic_map_red_marker Mission Bay H2 Fuel |  | Currently Out of Service",
                    "ic_map_yellow_marker Bayshore Fuel Cell Stop |  | Limited Service",
                    "ic_map_gray_marker Arroyo Parkway Hydrogen (Coming Soon) | Coming Soon | "), rows(drawer, R.id.list_third_party_stations));
        } finally {
            backend("setStationStatus", "station_id", "1003", "h70_status", "Online");
            backend("setStationStatus", "station_id", "1007", "h35_status", "Online");
            backend("setStationStatus", "station_id", "1008", "h35_status", "Offline", "h70_status", "Online");
        }
    }

    /* Rule: the bottom sheet's uptime, pump status and opening hours (24/7, every day, per day, unknown -> hidden). */
    @Test
    public void sheetUptimeStatusAndOpeningHours() {
        MainActivity main = openMap();
        View sheet = main.findViewById(R.id.linear_layout_bottom_sheet);
        openSheet(main, "Sunset Ridge Hydrogen");
        assertEquals("71.25% Uptime", text(sheet, R.id.txt_uptime));
        assertEquals("H70 Pump: Offline", text(sheet, R.id.txt_station_status));
        assertEquals("This station is open 24 hours", text(sheet, R.id.txt_pump_timing));

        openSheet(main, "Mission Bay H2 Fuel");
        assertEquals("ic_map_green_marker", icon(sheet.findViewById(R.id.img_icon)));
        assertEquals(View.GONE, sheet.findViewById(R.id.txt_uptime).getVisibility());
        assertEquals("H70 Pump: Online", text(sheet, R.id.txt_station_status));
        assertEquals("Everyday: 6:00 AM to 10:00 PM", text(sheet, R.id.txt_pump_timing));

        openSheet(main, "Bayshore Fuel Cell Stop");
        assertEquals("Monday: 6:00 AM to 10:00 PM\nTuesday: 6:00 AM to 10:00 PM\nWednesday: 6:00 AM to 8:00 PM\n"
                + "Thursday: 6:00 AM to 10:00 PM\nFriday: 6:00 AM to 11:00 PM\nSaturday: 8:00 AM to 8:00 PM\n"
                + "Sunday: 9:00 AM to 6:00 PM\n", text(sheet, R.id.txt_pump_timing));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.ll_pump_timimg).getVisibility());

        openSheet(main, "Arroyo Parkway Hydrogen");
        assertEquals("Arroyo Parkway Hydrogen (Coming Soon)", text(sheet, R.id.txt_station_name));
        assertEquals(View.GONE, sheet.findViewById(R.id.txt_station_status).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.ll_pump_timimg).getVisibility());
    }

    /* Rule: the drawer's mile filters keep stations within the limit, bound included; "List All" keeps every one. */
    @Test
    public void mileFilterBounds() {
        MainActivity main = openMap();
        double[] device = fiveMilesFromSunsetRidge();
        moveDeviceTo(device[0], device[1]);
        click(main.findViewById(R.id.img_menu));
        View drawer = shownFragment(main).getView();
        Spinner tz = drawer.findViewById(R.id.spn_truezwro_stations);

        select(tz, "5 Miles");
        assertEquals(asList("Sunset Ridge Hydrogen"), names(drawer, R.id.list_rallalio_stations));
        assertEquals("5.00\nmi", ((TextView) row(drawer, R.id.list_rallalio_stations, 0).findViewById(R.id.txt_distance)).getText().toString());
        select(tz, "25 Miles");
        assertEquals(asList("Sunset Ridge Hydrogen", "Torrance Gateway H2"), names(drawer, R.id.list_rallalio_stations));
        select(tz, "List All");
        assertEquals(4, names(drawer, R.id.list_rallalio_stations).size());
        select(drawer.findViewById(R.id.spn_third_party_stations), "10 Miles");
        assertEquals(asList("Arroyo Parkway Hydrogen (Coming Soon)"), names(drawer, R.id.list_third_party_stations));
    }

    /* Rule: RallaLio.distance gives great-circle miles (Los Angeles to San Francisco, about 347.4). */
    @Test
    public void distanceInMiles() {
        assertEquals(347.4, ((RallaLio) app).distance(34.0522, -118.2437, 37.7749, -122.4194), 0.5);
    }

    /* Rule: RallaLio.getMinValue gives the first index of the smallest value, -1 for none. */
    @Test
    public void minValueIndex() {
        assertEquals(1, ((RallaLio) app).getMinValue(new double[]{5, 2, 9, 2}));
        assertEquals(-1, ((RallaLio) app).getMinValue(new double[0]));
    }

    /* Rule: RallaLio.displayTimeFormat turns "HH:mm:ss" into "h:mm AM/PM". */
    @Test
    public void timeFormat() {
        assertEquals("1:05 PM", ((RallaLio) app).displayTimeFormat("13:05:00"));
        assertEquals("12:30 AM", ((RallaLio) app).displayTimeFormat("00:30:00"));
    }

    /* A device position east of Sunset Ridge (34.0903, -118.3849) that the app measures as exactly 5 miles from it. */
    private double[] fiveMilesFromSunsetRidge() {
        RallaLio rallaLio = (RallaLio) app;
        double lat = 34.11;
        for (int i = 0; i < 100000; i++, lat = Math.nextUp(lat)) {
            double near = -118.3849, far = -118.2;
            for (double mid = (near + far) / 2; mid != near && mid != far; mid = (near + far) / 2) {
                if (rallaLio.distance(lat, mid, 34.0903, -118.3849) <= 5) near = mid;
                else far = mid;
            }
            if (rallaLio.distance(lat, near, 34.0903, -118.3849) == 5) return new double[]{lat, near};
        }
        fail("no position at exactly 5 miles");
        return null;
    }

    private static void select(Spinner spinner, String miles) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (miles.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* What the rows of a list on screen show: icon, name, uptime and status message. */
    private static List<String> rows(View drawer, int listId) {
        GridView list = drawer.findViewById(listId);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list.getAdapter().getCount(), list.getChildCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(icon((ImageView) row.findViewById(R.id.img_icon)) + " " + text(row, R.id.txt_station_name) + " | "
                    + text(row, R.id.txt_uptime) + " | " + text(row, R.id.txt_error_message));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
