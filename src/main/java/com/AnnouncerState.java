package com;

import java.util.Locale;

/** The call announcer's language, resolved by the settings screen for the chosen engine. */
public class AnnouncerState {
    /**
     * The device locale at class load, until the settings screen resolves another.
     */
    public static Locale language = Locale.getDefault();
}
