/* Stand-in for Google Maps' MapView (stubs/): a FrameLayout that holds the markers of one GoogleMap. */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A map view without tiles. Its GoogleMap adds each marker as a clickable child view and places
 * it from the camera's target and zoom. A click on the view itself, away from any marker or info
 * window, is a click on the bare map.
 */
public class MapView extends FrameLayout {
    private final GoogleMap mMap;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMap = new GoogleMap(this);
        setClickable(true);
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMap.onBareMapClick();
            }
        });
    }

    /**
     * Nothing is restored; the map starts empty.
     *
     * @param savedInstanceState the fragment's saved state, may be null
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Starts the my-location fixes again that onPause stopped; markers are views and show as soon
     * as they are added.
     */
    public void onResume() {
        mMap.resumeMyLocation();
    }

    /**
     * Stops the my-location fixes until onResume.
     */
    public void onPause() {
        mMap.pauseMyLocation();
    }

    /**
     * Stops the my-location fixes for good.
     */
    public void onDestroy() {
        mMap.setMyLocationEnabled(false);
    }

    /**
     * Posts the callback to the main thread. It receives the one GoogleMap bound to this view.
     *
     * @param callback told when the map can be used
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Markers and the info window go where the camera puts them, not where FrameLayout did.
        mMap.placeOverlays();
    }
}
