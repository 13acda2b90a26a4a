package com;

import android.content.Context;

/** Whether the user bought the ad-free version. */
public class AdFreeChecker {
    /** The app has no billing, so nothing was bought: never ad-free. */
    public static boolean isAdFree(Context context) {
        // Every caller therefore shows ads; the context is not read.
        return false;
    }
}
