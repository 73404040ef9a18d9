/* Stand-in for Google Maps' BitmapDescriptor (stubs/): names the drawable resource a marker shows. */
package com.google.android.gms.maps.model;

/**
 * An icon for a marker. Only BitmapDescriptorFactory makes these; the marker view shows the
 * drawable resource held here.
 */
public final class BitmapDescriptor {
    /** Drawable resource id of the icon. */
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
