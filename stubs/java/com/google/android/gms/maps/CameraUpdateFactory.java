/* Stand-in for Google Maps' CameraUpdateFactory (stubs/): makes camera moves. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Makes CameraUpdates for GoogleMap.animateCamera.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * @param latLng the new camera target
     * @param zoom   the new zoom level; 0 shows the whole world in 256 dp, each step doubles it
     * @return a move to that target and zoom
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
