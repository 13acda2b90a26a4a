// Stand-in for Google Maps' CameraUpdateFactory: a camera update is the box to show.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    /**
     * No padding argument, and the bounds come back as they are, not as a CameraUpdate.
     */
    public static LatLngBounds newLatLngBounds(LatLngBounds bounds) {
        return bounds;
    }
}
