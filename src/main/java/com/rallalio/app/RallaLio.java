/*
 * Gathers helpers that the screens reach through the application object: input checks on EditText
 * contents, the soft keyboard, alert and notification dialogs, location and network checks,
 * geocoding, time formatting and distance math. Every EditText check reads its text through
 * getEditTextValue, so each sees the text trimmed.
 */
package com.rallalio.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.rallalio.dialogfragment.NotificationDialogFragment;
import com.rallalio.model.StationData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The application: helpers that the screens share.
 */
public class RallaLio extends Application {

    /**
     * Mean Earth radius in miles, which makes distance return miles.
     */
    private static final double EARTH_RADIUS_MILES = 3958.8;

    /* Shows a station update (notification type "1") in NotificationDialogFragment. */
    public void showNotificationPopup(StationData stationData, FragmentManager fragmentManager) {
        // Other notification types show nothing.
        if ("1".equals(stationData.getNotificationType())) {
            ArrayList<StationData> list = new ArrayList<>();
            list.add(stationData);
            Bundle args = new Bundle();
            // The dialog's arguments carry the station as a one-element list under
            // "NOTIFICATION_DATA", and the "NOTIFICATION" tag lets the FragmentManager find the
            // shown dialog.
            args.putSerializable("NOTIFICATION_DATA", list);
            NotificationDialogFragment notificationDialogFragment = new NotificationDialogFragment();
            notificationDialogFragment.setArguments(args);
            notificationDialogFragment.show(fragmentManager, "NOTIFICATION");
        }
    }

    public boolean isLocationEnable() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS provider or the network provider being on counts as enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void showAlertDialog(Context context, String message, String buttonText) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public boolean isEditTextEmpty(EditText editText) {
        // The text is trimmed first, so text made only of whitespace counts as empty.
        return getEditTextValue(editText).isEmpty();
    }

    public boolean isValidEmail(EditText editText) {
        // Empty text fails the EMAIL_ADDRESS pattern, so this check also rejects a blank field.
        return Patterns.EMAIL_ADDRESS.matcher(getEditTextValue(editText)).matches();
    }

    public String getEditTextValue(EditText editText) {
        return editText.getText().toString().trim();
    }

    public void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, and the keyboard is left as it
        // is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /* Great-circle distance in miles between two points given in degrees. */
    public double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        // Haversine formula. Example: from (0, 0) to (0, 1), dLat is 0 and dLon is 0.017453 rad,
        // so a = sin²(0.0087266) ≈ 7.615e-5 and the result is 2 × 3958.8 × asin(0.0087266) ≈ 69.1
        // miles.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Math.min keeps rounding from pushing the asin argument above 1 for nearly antipodal
        // points, which would give NaN.
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /* No analytics service is part of this app: the screen's name is logged. */
    public void trackScreenView(String screenName) {
        Log.d("RallaLio", "Screen: " + screenName);
    }

    /* "HH:mm:ss" to "h:mm AM" / "h:mm PM"; text that doesn't parse is shown as it is. */
    public String displayTimeFormat(String time) {
        try {
            // Example: "13:05:00" becomes "1:05 PM". "7:30" has no seconds, fails to parse and is
            // returned as it is. A null time also lands in the catch and returns null.
            return new SimpleDateFormat("h:mm a", Locale.US).format(new SimpleDateFormat("HH:mm:ss", Locale.US).parse(time));
        } catch (Exception e) {
            return time;
        }
    }

    /* "latitude,longitude" of a zip code, or "" when the geocoder finds none. */
    public String findLatLongFromZipcode(Context context, String zipcode) {
        LatLng latLng = getLocationFromAddress(context, zipcode);
        // The latitude and longitude are joined with Java's default double-to-string form.
        return latLng == null ? "" : latLng.latitude + "," + latLng.longitude;
    }

    public LatLng getLocationFromAddress(Context context, String address) {
        try {
            // Only one match is asked for. Geocoder errors are printed and return null, just like
            // finding no match.
            List<Address> addresses = new Geocoder(context).getFromLocationName(address, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /* Index of the smallest value, -1 for an empty array. */
    public int getMinValue(double[] values) {
        int index = -1;
        for (int i = 0; i < values.length; i++) {
            // Because the comparison is strict, the first of equal minima wins. Example: {2.5,
            // 1.0, 1.0} gives 1.
            if (index == -1 || values[i] < values[index]) {
                index = i;
            }
        }
        return index;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }
}
