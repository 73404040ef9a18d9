/* Stand-in for Google Maps' BitmapDescriptorFactory (stubs/): makes marker icons from drawables. */
package com.google.android.gms.maps.model;

/**
 * Makes BitmapDescriptors. Nothing is loaded here; the marker view loads the drawable when the
 * icon is set.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * @param resourceId drawable resource id of the icon
     * @return an icon that shows that drawable
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
