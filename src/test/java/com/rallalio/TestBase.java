package com.rallalio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.rallalio.activity.MainActivity;
import com.rallalio.api.ApiClient;
import com.rallalio.app.Constants;
import com.rallalio.app.SessionManager;
import com.rallalio.fragments.AccountFragment;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the backend stand-in started in-process with the app's settings pointed at
 * it, the device's answers (location, geocoder) set as an emulator would, and a bounded wait for
 * work that comes back to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestBase.ShadowDeviceGeocoder.class)
public abstract class TestBase {

    private static BackendStandIn backend;
    private static final AtomicInteger users = new AtomicInteger();

    protected Context app;

    @Before
    public void pointAppAtBackend() {
        if (backend == null) {
            backend = BackendStandIn.start(0);
        }
        String base = "http://127.0.0.1:" + backend.port();
        System.setProperty("rallalio.api.url", base + "/app/api/");
        System.setProperty("rallalio.news.url", base + "/");
        System.setProperty("rallalio.places.url", base + "/place/autocomplete/json");
        Constants.stationList.clear();
        Constants.latitude = 0;
        Constants.longitude = 0;
        Constants.CURRENT_OPEN_ACTIVITY = null;
        AccountFragment.isFromAccount = false;
        ShadowDeviceGeocoder.places.clear();
        app = RuntimeEnvironment.getApplication();
    }

    /* Lets the requests a test started come back within it, so that none lands in the next test. */
    @After
    public void finishRequests() {
        waitUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* Idles the main looper until the condition holds, for at most 10 seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /* Points the app at a path where the backend answers every request with an HTTP error status; returns the API address to put back. */
    protected static String answerWithHttpErrors() {
        String api = System.getProperty("rallalio.api.url");
        System.setProperty("rallalio.api.url", api.replace("/api/", "/gone/"));
        return api;
    }

    /* Waits until no backend call through Retrofit is running, and runs their callbacks. */
    protected static void callsDone() {
        waitUntil(() -> ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher().runningCallsCount() == 0);
    }

    /* A request to the backend stand-in, as another client (or the mail reader) would send it. */
    protected static JSONObject backend(String api, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("rallalio.api.url") + api).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(reply);
        }
        return new JSONObject(reply.toString("UTF-8"));
    }

    /* The key of the last link mailed to this address (it follows the single '='). */
    protected static String mailedKey(String email) {
        String link = backend.lastMail(email);
        return link.substring(link.indexOf('=') + 1);
    }

    protected static String newEmail() {
        return "user" + users.incrementAndGet() + "." + System.nanoTime() + "@example.com";
    }

    /* Registers and activates a user through the backend; returns its user_details. */
    protected static JSONObject activeUser(String email, String password) throws Exception {
        JSONObject user = backend("registerUserNew", "email", email, "password", password, "fname", "Ada", "lname", "Lee",
                "phone", "(555) 123-4567", "home_zip", "90802", "work_zip", "94105").getJSONArray("user_details").getJSONObject(0);
        backend("activateUser", "activationkey", mailedKey(email));
        return user;
    }

    /* A logged-in user on this device: the backend links the device at login, the app keeps the session. */
    protected String logIn() throws Exception {
        String email = newEmail();
        activeUser(email, "secret1");
        JSONObject user = backend("login", "email", email, "pwd", "secret1", "device_type", "1",
                "device_id", FirebaseInstanceId.getInstance().getToken()).getJSONObject("user_details");
        new SessionManager(app).createLoginSession(user.getString("user_id"), user.getString("first_name"), user.getString("last_name"),
                user.getString("email"), user.getString("home_zip"), user.getString("work_zip"));
        return user.getString("user_id");
    }

    protected void grantLocation() {
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /* A location fix from the device. */
    protected void moveDeviceTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    protected static void type(Activity activity, int editTextId, String text) {
        ((EditText) activity.findViewById(editTextId)).setText(text);
    }

    /* The texts of all TextViews in a view tree, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* The main screen on its map tab, once the station markers from the backend are shown. */
    protected MainActivity openMap() {
        grantLocation();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("POSITION", "1")).setup().get();
        waitUntil(() -> ((ViewGroup) main.findViewById(R.id.map)).getChildCount() > 0);
        return main;
    }

    /* The marker view that the map stand-in shows with this title. */
    protected static ImageView marker(Activity activity, String title) {
        ViewGroup map = activity.findViewById(R.id.map);
        for (int i = 0; i < map.getChildCount(); i++) {
            if (title.equals(map.getChildAt(i).getContentDescription())) {
                return (ImageView) map.getChildAt(i);
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /* Taps a marker, then its info window (the map's newest child), as a user opens a station. */
    protected static void openSheet(Activity activity, String title) {
        ViewGroup map = activity.findViewById(R.id.map);
        click(marker(activity, title));
        click(map.getChildAt(map.getChildCount() - 1));
    }

    /* The fragment on top in the main screen's container (the drawer, when it is open over the map). */
    protected static Fragment shownFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /* A row of a station list (a grid of the drawer), as the list's adapter makes it. */
    protected static View row(View screen, int listId, int position) {
        GridView list = screen.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    /* The station names a list's rows show. */
    protected static List<String> names(View screen, int listId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ((GridView) screen.findViewById(listId)).getAdapter().getCount(); i++) {
            names.add(((TextView) row(screen, listId, i).findViewById(R.id.txt_station_name)).getText().toString());
        }
        return names;
    }

    /* The name of the drawable resource an image view shows. */
    protected static String icon(ImageView view) {
        return view.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    /**
     * The device's geocoding service: answers the names a test gives it.
     */
    @Implements(Geocoder.class)
    public static class ShadowDeviceGeocoder {

        public static final Map<String, double[]> places = new HashMap<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> addresses = new ArrayList<>();
            if (places.containsKey(name)) {
                Address address = new Address(Locale.US);
                address.setLatitude(places.get(name)[0]);
                address.setLongitude(places.get(name)[1]);
                addresses.add(address);
            }
            return addresses;
        }
    }
}
