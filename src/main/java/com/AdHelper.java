package com;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mobile.number.locator.phone.gps.map.R;

/** Loads the screens' banners and interstitials. */
public class AdHelper {
    /** Puts a banner into the screen's container once an ad fills; without a fill the container stays empty. */
    public static void loadBanner(Activity activity, int containerId, String unitId, AdSize size) {
        // The container must be in the activity's layout; otherwise this is null and onAdLoaded
        // fails.
        final ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        final AdView adView = new AdView(activity);
        adView.setAdSize(size);
        adView.setAdUnitId(unitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Clearing first makes a repeated load replace the old banner instead of stacking
                // a second one.
                container.removeAllViews();
                container.addView(adView);
            }
        });
        adView.loadAd();
    }

    /** Banner into the screen's usual container, R.id.adView. */
    public static void loadBanner(Activity activity, String unitId, AdSize size) {
        loadBanner(activity, R.id.adView, unitId, size);
    }

    /**
     * Same as loadBanner; nothing shows until an ad fills.
     */
    public static void showBanner(Activity activity, String unitId, AdSize size) {
        loadBanner(activity, unitId, size);
    }

    /** Loads an interstitial; the callback gets it once it fills and hears when it is closed. */
    public static void loadInterstitial(Activity activity, String unitId, InterstitialCallback callback) {
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId(unitId);
        ad.setAdListener(callback);
        // Set before loadAd, so the callback already holds the ad when its listener methods fire.
        callback.ad = ad;
        ad.loadAd();
    }
}
