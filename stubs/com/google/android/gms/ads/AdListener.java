// Stand-in for Google Mobile Ads' AdListener: the ad events the app's glue hears.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
