package com;

import com.mobile.number.locator.phone.gps.map.R;

/** Resource ids that the welcome screen names through this class. */
public final class AppRes {
    public static final class Strings {
        public static final int privacy_close = R.string.privacy_close;
    }
}
