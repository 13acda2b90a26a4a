package com;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;

/** What the caller locator does besides the map once a number's place is found. */
public class ActivityHelper {
    /** Shows an interstitial as soon as one loads, once per found place, unless the screen has gone. */
    public static void onLocationFound(final Activity activity) {
        AdHelper.loadInterstitial(activity, AdUnits.locatorInterstitial, new InterstitialCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // The ad can fill after the user has left; showing it then would pop it over
                // whatever screen comes next.
                if (!activity.isFinishing()) {
                    ad.show();
                }
            }

            // Nothing to do after closing; one ad per found place.
            @Override
            public void onAdClosed() {
            }
        });
    }
}
