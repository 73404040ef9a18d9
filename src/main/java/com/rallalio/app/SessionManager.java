/*
 * Stores the logged-in user's fields and a notification status in one private SharedPreferences
 * file. createLoginSession writes a login flag and six user fields by key order, and
 * getUserDetails reads the same keys back. logoutUser clears everything, then checkLogin reopens
 * the app's first screens.
 */
package com.rallalio.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.rallalio.activity.LoginActivity;
import com.rallalio.activity.SplashActivity;

import java.util.HashMap;

/**
 * Keeps the logged-in user in SharedPreferences.
 */
public class SessionManager {

    private static final String PREF_NAME = "RallaLioSession";
    private static final String KEY_IS_LOGGED_IN = "is_logged_in";
    private static final String KEY_NOTIFICATION_STATUS = "notification_status";
    /**
     * The order must match the values array in createLoginSession, because keys and values are
     * paired by index.
     */
    private static final String[] USER_KEYS = {"user_id", "first_name", "last_name", "email", "home_zip", "work_zip"};

    private Context context;
    private SharedPreferences pref;

    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String userId, String firstName, String lastName, String email, String homeZip, String workZip) {
        String[] values = {userId, firstName, lastName, email, homeZip, workZip};
        SharedPreferences.Editor editor = pref.edit().putBoolean(KEY_IS_LOGGED_IN, true);
        for (int i = 0; i < USER_KEYS.length; i++) {
            editor.putString(USER_KEYS[i], values[i]);
        }
        // apply writes to disk in the background, but later reads through pref see the new values
        // at once.
        editor.apply();
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        for (String key : USER_KEYS) {
            // Keys that were never saved map to null.
            user.put(key, pref.getString(key, null));
        }
        return user;
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public String getNotificationStatus() {
        // Returns an empty string until a status has been set.
        return pref.getString(KEY_NOTIFICATION_STATUS, "");
    }

    public void setNotificationStatus(String status) {
        pref.edit().putString(KEY_NOTIFICATION_STATUS, status).apply();
    }

    /* Opens the home screen and, when nobody is logged in, the login screen over it. */
    public void checkLogin() {
        // FLAG_ACTIVITY_NEW_TASK lets the context be a non-activity one, such as the application,
        // when it starts a screen.
        context.startActivity(new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (!isLoggedIn()) {
            context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /* Clears the session and opens the app as at its start. */
    public void logoutUser() {
        // clear also drops the notification status, not just the user fields.
        pref.edit().clear().apply();
        checkLogin();
    }
}
