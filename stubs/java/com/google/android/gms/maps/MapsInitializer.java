/* Stand-in for Google Maps' MapsInitializer (stubs/): nothing needs loading for the stand-in maps. */
package com.google.android.gms.maps;

import android.content.Context;

/**
 * The stand-in map needs no services, so initializing always succeeds.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * @param context any context
     * @return 0, for success
     */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
