package com;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdSize;

/** Hands out the promo of another app for the main screen's dialog and card. */
public class AdManager {
    /**
     * Static, so a test promo stays for the whole process until set back to null.
     */
    private static AdInfo promo;

    /** Test hook: the app has no promo feed, so only a test's call gives a promo (null takes it back). */
    public static void setTestPromo(AdInfo info) {
        promo = info;
    }

    /** The promo to show, or null when there is none. */
    public static AdInfo fetch(Context context, AdRequestConfig config) {
        // The config is not read; every fetch returns the same promo.
        return promo;
    }

    public static AdInfo fetch(Context context) {
        return fetch(context, new AdRequestConfig());
    }

    /** Would reload the promos from the feed; the app has none, so the promo stays as it is. */
    public static void refresh(Context context) {
    }

    public static void showBanner(Activity activity, String unitId, AdSize size) {
        AdHelper.loadBanner(activity, unitId, size);
    }
}
