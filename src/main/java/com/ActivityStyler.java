/*
 * Static helpers that colour one activity's window: the status and navigation bars take the
 * colorPrimaryDark colour and the window background takes the bg colour; each call touches only
 * the activity passed in.
 */
package com;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

import com.mobile.number.locator.phone.gps.map.R;

/** Gives a screen the app's status bar, navigation bar and window colours. */
public final class ActivityStyler {
    public static void applyStatusBar(Activity activity) {
        // ContextCompat resolves the resource to a colour value for this activity's context before
        // the window gets it.
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    public static void applyNavigationBar(Activity activity) {
        activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    public static void applyWindowStyle(Activity activity) {
        activity.getWindow().setBackgroundDrawableResource(R.color.bg);
    }
}
