/* Stand-in for Google Maps' MarkerOptions (stubs/): the position a new marker is added at. */
package com.google.android.gms.maps.model;

/**
 * Options for GoogleMap.addMarker. Only the position is kept; title, snippet, tag and icon are
 * set on the Marker afterwards.
 */
public final class MarkerOptions {
    LatLng position;

    public MarkerOptions() {
    }

    /**
     * @param latLng where the marker goes
     * @return these options, for chaining
     */
    public MarkerOptions position(LatLng latLng) {
        this.position = latLng;
        return this;
    }
}
