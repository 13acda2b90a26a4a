/*
 * Two static overloads that forward to AdHelper: an AdLoadListener loads an interstitial for it,
 * and an AdSize loads a banner into the R.id.adView container.
 */
package com;

import android.app.Activity;

import com.google.android.gms.ads.AdSize;

/** The main screen's names for AdHelper's loads. */
public class AdLoader {
    public static void load(Activity activity, String unitId, AdLoadListener listener) {
        AdHelper.loadInterstitial(activity, unitId, listener);
    }

    public static void load(Activity activity, String unitId, AdSize size) {
        AdHelper.loadBanner(activity, unitId, size);
    }
}
