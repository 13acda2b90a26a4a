// Stand-in for the Maps SDK's wrapper that carries a GoogleMap.OnMapLoadedCallback to the map's delegate.
package com;

public class MapLoadedCallbackWrapper {
    private final GoogleMap.OnMapLoadedCallback callback;

    public MapLoadedCallbackWrapper(GoogleMap.OnMapLoadedCallback callback) {
        this.callback = callback;
    }

    public void onMapLoaded() {
        callback.onMapLoaded();
    }
}
