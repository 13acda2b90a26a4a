package com;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/** Hears one screen's interstitial; AdHelper.loadInterstitial hands it the ad. */
public abstract class InterstitialCallback extends AdListener {
    /**
     * Set by AdHelper.loadInterstitial before loading, and read by both events below, so it must
     * not be null by then.
     */
    InterstitialAd ad;

    public abstract void onAdLoaded(InterstitialAd ad);

    /**
     * Final, so the library's no-argument event always reaches the form that takes the ad.
     */
    @Override
    public final void onAdLoaded() {
        onAdLoaded(ad);
    }

    /** An ad shows only once, so closing it loads the next; overrides call super to keep that. */
    @Override
    public void onAdClosed() {
        ad.loadAd();
    }
}
