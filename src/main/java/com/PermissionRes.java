package com;

import com.mobile.number.locator.phone.gps.map.R;

/**
 * Resources of the permission gate's settings dialog.
 */
public final class PermissionRes {
    public static final class string {
        public static final int rationale_ask_again = R.string.rationale_ask_again;
        public static final int title_settings_dialog = R.string.title_settings_dialog;
    }
}
