// Stand-in for Google Maps' GoogleMap: keeps its markers and camera, and reports loaded.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLngBounds camera;

    public void clear() {
        markers.clear();
    }

    /**
     * Returns nothing here; the real addMarker returns the Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void moveCamera(LatLngBounds update) {
        camera = update;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    /** The bounds the camera was last moved to, or null. */
    public LatLngBounds getCameraBounds() {
        return camera;
    }

    /** The plain map is laid out at once, so the callback comes on the next main-thread turn. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }
}
