package com;

/** Ad units of the main, area code and blocker screens. */
public class AdUnitIds {
    /**
     * Unit names; each screen requests its own, so they must stay distinct.
     */
    public static final String INTERSTITIAL = "main_interstitial";
    public static final String BANNER = "main_banner";
    public static final String areaCodeBanner = "area_code_banner";
    public static final String callBlockerBanner = "call_blocker_banner";
}
