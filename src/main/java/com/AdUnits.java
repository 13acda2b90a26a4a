package com;

/** Ad units of the flash, call log, settings and locator screens. */
public class AdUnits {
    public static final String callFlashBanner = "call_flash_banner";
    public static final String callFlashInterstitial = "call_flash_interstitial";
    public static final String callLogsBanner = "call_logs_banner";
    public static final String settingBanner = "setting_banner";
    /**
     * Used by ActivityHelper.onLocationFound for the interstitial shown after a place is found.
     */
    public static final String locatorInterstitial = "locator_interstitial";
}
