// Stand-in for Google Maps' OnMapReadyCallback, under the name the app imports.
package com;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
