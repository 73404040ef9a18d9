/* Stand-in for Google Maps' OnMapReadyCallback (stubs/): told when a MapView's map can be used. */
package com.google.android.gms.maps;

/**
 * Handed to MapView.getMapAsync. It is called on the main thread with the view's map.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
