// Stand-in for Google Play services' GoogleApiClient listeners, under the name the app imports; the app builds no client.
package com;

public interface GoogleApiClient {
    interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
