package com.rallalio.app;

import com.rallalio.model.StationData;

import java.util.ArrayList;
import java.util.List;

/**
 * Values shared across the screens, and the settings that point the app at its servers.
 */
public class Constants {

    /* The activity in front; a station notification reopens it. */
    public static Class<?> CURRENT_OPEN_ACTIVITY;

    /* The stations from the last station list request, filled and read by the screens. */
    public static final List<StationData> stationList = new ArrayList<>();

    /* The last device position. */
    public static double latitude, longitude;

    public static final String METHOD_POST = "POST";

    /*
     * Settings: Java system properties whose defaults are the servers' own addresses, so that a run
     * or a test can point the app at another backend.
     */
    public static String apiUrl() {
        return System.getProperty("rallalio.api.url", "https://backend.example/app/api/");
    }

    public static String newsUrl() {
        return System.getProperty("rallalio.news.url", "http://www.news.example/");
    }

    public static String placesUrl() {
        return System.getProperty("rallalio.places.url", "https://maps.googleapis.com/maps/api/place/autocomplete/json");
    }
}
