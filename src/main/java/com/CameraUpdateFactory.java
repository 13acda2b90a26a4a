// Stand-in for Google Maps' CameraUpdateFactory, under the name the app imports: a camera update is the box to show.
package com;

import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    public static LatLngBounds newLatLngBounds(LatLngBounds bounds) {
        return bounds;
    }
}
