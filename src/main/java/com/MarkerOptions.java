// Stand-in for Google Maps' MarkerOptions, under the name the app imports: a marker's place and title.
package com;

import com.google.android.gms.maps.model.LatLng;

public class MarkerOptions {
    public String title;
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
