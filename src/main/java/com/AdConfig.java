package com;

/** Ad unit of the contacts screen's banner. */
public class AdConfig {
    /**
     * Unit name of the contacts banner; every load there requests it.
     */
    public static final String bannerId = "contacts_banner";
}
