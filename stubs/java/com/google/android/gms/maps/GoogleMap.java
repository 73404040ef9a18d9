/* Stand-in for Google Maps' GoogleMap (stubs/): markers, info windows, camera and my-location fixes for one MapView. */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The map of one MapView. Each marker is an ImageView inside the MapView, placed by a
 * Web-Mercator projection around the camera target: at zoom z the world is 256 * 2^z dp wide,
 * and the target sits at the view's centre. A marker's icon stands with its bottom centre on the
 * marker's point, and an open info window sits right above its marker.
 */
public class GoogleMap {

    /** Told of each device location fix while my location is enabled. */
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    /** Told when an open info window is clicked. */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Told when a marker is clicked. Returning true stops the info window from opening. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Told when the map is clicked away from any marker or info window. */
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    /**
     * Makes info windows. getInfoWindow gives the whole window; if it returns null, the view from
     * getInfoContents is shown inside a plain frame.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    // Mercator stops at the latitude where the world map is square.
    private static final double MAX_MERCATOR_LATITUDE = 85.05112878;
    // Keeps far-away markers off screen without overflowing view coordinates.
    private static final double MAX_OFFSET_PX = 1000000.0;

    private final MapView mMapView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<Marker, ImageView> mMarkers = new LinkedHashMap<>();

    private LatLng mCameraTarget = new LatLng(0, 0);
    private float mCameraZoom = 0f;

    private Marker mInfoMarker;
    private View mInfoWindow;

    private OnMyLocationChangeListener mMyLocationChangeListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapClickListener mMapClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    private boolean mMyLocationEnabled;
    private boolean mMyLocationPaused;
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliverLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(MapView mapView) {
        mMapView = mapView;
    }

    /**
     * Removes every marker and the open info window.
     */
    public void clear() {
        hideInfoWindow();
        for (ImageView view : mMarkers.values()) {
            mMapView.removeView(view);
        }
        mMarkers.clear();
    }

    /**
     * Adds a marker view at the options' position. It shows a default icon until one is set.
     *
     * @param options where the marker goes
     * @return the new marker
     */
    public Marker addMarker(MarkerOptions options) {
        ImageView view = new ImageView(mMapView.getContext());
        final Marker marker = new Marker(options, view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMarkerViewClick(marker);
            }
        });
        // New markers go below an open info window.
        int index = mInfoWindow != null ? mMapView.indexOfChild(mInfoWindow) : -1;
        mMapView.addView(view, index, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mMarkers.put(marker, view);
        return marker;
    }

    /**
     * Moves the camera at once to the update's target and zoom and re-places the markers.
     *
     * @param update the camera move
     */
    public void animateCamera(CameraUpdate update) {
        if (update.target != null) {
            mCameraTarget = update.target;
        }
        mCameraZoom = update.zoom;
        placeOverlays();
    }

    /**
     * While enabled, location fixes from the device's GPS and network providers (and the last
     * known fix, if any) go to the OnMyLocationChangeListener on the main thread.
     *
     * @param enabled true to start listening, false to stop
     * @throws SecurityException when enabling without a location permission
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == mMyLocationEnabled) {
            return;
        }
        Context context = mMapView.getContext();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!enabled) {
            mMyLocationEnabled = false;
            if (locationManager != null) {
                locationManager.removeUpdates(mLocationListener);
            }
            return;
        }
        if (!isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        mMyLocationEnabled = true;
        if (locationManager == null) {
            return;
        }
        List<String> providers = new ArrayList<>(locationManager.getAllProviders());
        Location newest = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!providers.contains(provider)) {
                continue;
            }
            try {
                locationManager.requestLocationUpdates(provider, 0L, 0f, mLocationListener, Looper.getMainLooper());
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // GPS needs the fine permission; with only the coarse one the network fixes still come.
            }
        }
        if (newest != null) {
            final Location lastFix = newest;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliverLocation(lastFix);
                }
            });
        }
    }

    /** Stops the fixes while the view is paused, if my location is enabled. */
    void pauseMyLocation() {
        if (mMyLocationEnabled) {
            setMyLocationEnabled(false);
            mMyLocationPaused = true;
        }
    }

    /** Starts the fixes again that pauseMyLocation stopped. */
    void resumeMyLocation() {
        if (mMyLocationPaused) {
            mMyLocationPaused = false;
            setMyLocationEnabled(true);
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mMyLocationChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /**
     * A click on the MapView itself: closes the info window and reports the camera target.
     */
    void onBareMapClick() {
        hideInfoWindow();
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(mCameraTarget);
        }
    }

    /**
     * Lays out the marker views and the info window for the current camera. Views not measured
     * yet are placed by the MapView's next layout pass.
     */
    void placeOverlays() {
        int width = mMapView.getWidth();
        int height = mMapView.getHeight();
        if (width == 0 && height == 0) {
            return;
        }
        double worldSize = 256.0 * Math.pow(2.0, mCameraZoom) * mMapView.getResources().getDisplayMetrics().density;
        double centreX = mercatorX(mCameraTarget.longitude, worldSize);
        double centreY = mercatorY(mCameraTarget.latitude, worldSize);
        for (Map.Entry<Marker, ImageView> entry : mMarkers.entrySet()) {
            LatLng position = entry.getKey().getPosition();
            double dx = mercatorX(position.longitude, worldSize) - centreX;
            // Take the nearer copy of the world across the date line.
            if (dx > worldSize / 2) dx -= worldSize;
            if (dx < -worldSize / 2) dx += worldSize;
            double dy = mercatorY(position.latitude, worldSize) - centreY;
            int x = (int) Math.round(width / 2.0 + clampOffset(dx));
            int y = (int) Math.round(height / 2.0 + clampOffset(dy));
            View view = entry.getValue();
            int viewWidth = view.getMeasuredWidth();
            int viewHeight = view.getMeasuredHeight();
            view.layout(x - viewWidth / 2, y - viewHeight, x - viewWidth / 2 + viewWidth, y);
            if (entry.getKey() == mInfoMarker && mInfoWindow != null) {
                int windowWidth = mInfoWindow.getMeasuredWidth();
                int windowHeight = mInfoWindow.getMeasuredHeight();
                int bottom = y - viewHeight;
                mInfoWindow.layout(x - windowWidth / 2, bottom - windowHeight, x - windowWidth / 2 + windowWidth, bottom);
            }
        }
    }

    private void onMarkerViewClick(Marker marker) {
        if (mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        // The listener may have cleared the map.
        if (!mMarkers.containsKey(marker)) {
            return;
        }
        // Default behaviour: centre the camera on the marker and open its info window.
        mCameraTarget = marker.getPosition();
        showInfoWindow(marker);
        placeOverlays();
    }

    private void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        View window = null;
        View contents = null;
        if (mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                contents = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && contents != null) {
            window = frame(contents);
        }
        if (window == null) {
            return;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInfoWindowClickListener != null) {
                    mInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mMapView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mInfoWindow = window;
        mInfoMarker = marker;
    }

    private void hideInfoWindow() {
        if (mInfoWindow != null) {
            mMapView.removeView(mInfoWindow);
        }
        mInfoWindow = null;
        mInfoMarker = null;
    }

    /**
     * A white rounded frame around the contents. It takes every touch itself, so the whole
     * window is one click target, as a drawn info window would be.
     */
    private View frame(View contents) {
        Context context = mMapView.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout frame = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return true;
            }
        };
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setStroke(Math.max(1, Math.round(density)), Color.LTGRAY);
        background.setCornerRadius(4 * density);
        frame.setBackground(background);
        int padding = Math.round(8 * density);
        frame.setPadding(padding, padding, padding, padding);
        frame.addView(contents, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return frame;
    }

    private void deliverLocation(Location location) {
        if (mMyLocationEnabled && mMyLocationChangeListener != null) {
            mMyLocationChangeListener.onMyLocationChange(location);
        }
    }

    private static boolean isGranted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private static double mercatorX(double longitude, double worldSize) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private static double mercatorY(double latitude, double worldSize) {
        double clamped = Math.max(-MAX_MERCATOR_LATITUDE, Math.min(MAX_MERCATOR_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(clamped));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    private static double clampOffset(double offset) {
        return Math.max(-MAX_OFFSET_PX, Math.min(MAX_OFFSET_PX, offset));
    }
}
