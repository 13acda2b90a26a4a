package com;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * The app's settings: the switches of the settings screen, the caller ID window position, the
 * flash frequency and the user's country. Until the user picks a country it is the SIM's, else
 * the network's, else the device locale's.
 */
public class CountryCodeProvider {
    public final SharedPreferences preferences;
    private final Context context;

    public CountryCodeProvider(Context context) {
        this.context = context;
        // Every key of this class is in the private "settings" file.
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private void put(String key, boolean value) {
        // apply writes in the background. Reads in this process see the new value at once.
        preferences.edit().putBoolean(key, value).apply();
    }

    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * True until something stores false under this key.
     */
    public boolean isFirstEnter() {
        return preferences.getBoolean("KEY_FIRST_ENTER_PRE", true);
    }

    /** Caller ID (the locator window on incoming calls). */
    public boolean isCallerIdEnabled() {
        return preferences.getBoolean("KEY_CALLER_ID", true);
    }

    public void setCallerIdEnabled(boolean enabled) {
        put("KEY_CALLER_ID", enabled);
    }

    public boolean isCallBlockerEnabled() {
        return preferences.getBoolean("KEY_CALL_BLOCKER", true);
    }

    public void setCallBlockerEnabled(boolean enabled) {
        put("KEY_CALL_BLOCKER", enabled);
    }

    /** Off until the user turns it on, since it needs the camera permission. */
    public boolean isCallFlashEnabled() {
        return preferences.getBoolean("KEY_CALL_FLASH", false);
    }

    public void setCallFlashEnabled(boolean enabled) {
        put("KEY_CALL_FLASH", enabled);
    }

    public boolean isShakeToStopEnabled() {
        return preferences.getBoolean("KEY_SHAKE_TO_STOP", true);
    }

    public void setShakeToStopEnabled(boolean enabled) {
        put("KEY_SHAKE_TO_STOP", enabled);
    }

    /** Notifications of blocked calls. */
    public boolean isNotificationEnabled() {
        return preferences.getBoolean("KEY_NOTIFICATION", true);
    }

    public void setNotificationEnabled(boolean enabled) {
        put("KEY_NOTIFICATION", enabled);
    }

    /** The blink period in steps of 50 ms (4..16, i.e. 200..800 ms); 10 is 500 ms. */
    public int getFlashFrequency() {
        return preferences.getInt("KEY_FLASH_FREQUENCY", 10);
    }

    /** The upper-case ISO code of the user's country, e.g. "US". */
    public String getCountryIso() {
        String iso = preferences.getString("KEY_COUNTRY_ISO", null);
        // A stored empty string counts as unset, so the fallbacks run.
        if (TextUtils.isEmpty(iso)) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // telephony is null on devices without a telephony service.
            iso = telephony == null ? null : telephony.getSimCountryIso();
            if (TextUtils.isEmpty(iso) && telephony != null) {
                iso = telephony.getNetworkCountryIso();
            }
            if (TextUtils.isEmpty(iso)) {
                // The locale may have no country either; then the result is empty.
                iso = Locale.getDefault().getCountry();
            }
        }
        // SIM and network codes come in lower case, e.g. "us". Locale.US keeps "i" from becoming a
        // dotless "I" under a Turkish locale.
        return iso.toUpperCase(Locale.US);
    }

    public void setCountryIso(String iso) {
        put("KEY_COUNTRY_ISO", iso);
    }

    /** The dialling code of the user's country without "+", e.g. "1". */
    public String getCountryCode() {
        String code = preferences.getString("KEY_ISD_CODE", null);
        // A stored code wins. Otherwise it is derived from the ISO code, e.g. "GB" gives "44", and
        // an unknown region gives "0".
        return TextUtils.isEmpty(code) ? String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(getCountryIso())) : code;
    }

    /**
     * Same value as getCountryCode.
     */
    public String getIsdCode() {
        return getCountryCode();
    }

    /**
     * Same value as getCountryCode.
     */
    public String getDialCode() {
        return getCountryCode();
    }

    public void setIsdCode(String code) {
        put("KEY_ISD_CODE", code);
    }

    /** The English name of the user's country, e.g. "India". */
    public String getCountryName() {
        String name = preferences.getString("KEY_COUNTRY_NAME", null);
        // e.g. ISO "IN" gives "India". An empty ISO code gives an empty name.
        return TextUtils.isEmpty(name) ? new Locale("", getCountryIso()).getDisplayCountry(Locale.ENGLISH) : name;
    }

    public void setCountryName(String name) {
        put("KEY_COUNTRY_NAME", name);
    }

    /** The place the locator's map starts at: the user's country. */
    public String getDefaultLocation() {
        return getCountryName();
    }
}
