package com;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.mobile.number.locator.phone.gps.map.R;
import com.yanzhenjie.permission.AndPermission;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Number lookups (contact, area, carrier, place, map position) and the small actions the screens share.
 */
public class BlockerUtils {

    /** The geocoding web service; system property "geocode.url" (read by init) points the app at another one. */
    static final String GEOCODE_URL = "https://maps.googleapis.com/maps/api/geocode/json";
    /**
     * Read at class load; a property set later takes effect only when init reads it again.
     */
    static String geocodeUrl = System.getProperty("geocode.url", GEOCODE_URL);

    /** A place found by geocode: its position, its full name and the corners of its area. */
    public static class GeoLocation {
        /**
         * The northeast and southwest values are the corners of the result's viewport.
         */
        public double latitude, longitude, northeastLat, northeastLng, southwestLat, southwestLng;
        public String name;
    }

    /** The same result under the names ContactDetailActivity reads. */
    public static class LocationInfo {
        public final double latitude, longitude, northLat, northLng, southLat, southLng;
        public final String placeName;

        /**
         * Copies one to one: northeast to north, southwest to south.
         */
        LocationInfo(GeoLocation g) {
            latitude = g.latitude;
            longitude = g.longitude;
            northLat = g.northeastLat;
            northLng = g.northeastLng;
            southLat = g.southwestLat;
            southLng = g.southwestLng;
            placeName = g.name;
        }
    }

    /** Reads the settings at app start: "geocode.url" may point geocoding at another service. */
    public static void init(Context context) {
        geocodeUrl = System.getProperty("geocode.url", GEOCODE_URL);
    }

    /**
     * Parses a number; a number without "+" is read in the country given as dialling code digits ("44")
     * or ISO code ("GB"). Null when it cannot be parsed.
     */
    private static PhoneNumber parse(String number, String country) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        // Digits are a dialling code mapped to its region, e.g. "44" to "GB", and an unknown code
        // gives "ZZ"; letters are upper-cased, so "gb" works.
        String region = country == null ? null : country.matches("\\d+")
                ? util.getRegionCodeForCountryCode(Integer.parseInt(country)) : country.toUpperCase(Locale.ENGLISH);
        try {
            // A number starting with "+" carries its own country; without one, a null or unknown
            // region throws and null is returned.
            return util.parse(number, region);
        } catch (Exception e) {
            return null;
        }
    }

    /** The country of the number, e.g. "United States"; "" when unknown. */
    public static String getAreaName(Context context, String number, String country) {
        PhoneNumber pn = parse(number, country);
        String region = pn == null ? null : PhoneNumberUtil.getInstance().getRegionCodeForNumber(pn);
        // "ZZ" is the library's unknown region and "001" the non-geographic one, e.g. +800;
        // neither has a country name.
        return region == null || "ZZ".equals(region) || "001".equals(region) ? "" : new Locale("", region).getDisplayCountry(Locale.ENGLISH);
    }

    public static String lookupArea(Context context, String number, String country) {
        return getAreaName(context, number, country);
    }

    public static String getCountry(Context context, String number, String country) {
        return getAreaName(context, number, country);
    }

    /** The kind of number, e.g. "MOBILE" or "FIXED_LINE"; "" when unknown. */
    public static String getAreaType(Context context, String number, String country) {
        PhoneNumber pn = parse(number, country);
        PhoneNumberUtil.PhoneNumberType type = pn == null ? null : PhoneNumberUtil.getInstance().getNumberType(pn);
        // Other types come back as their enum name, e.g. "FIXED_LINE_OR_MOBILE".
        return type == null || type == PhoneNumberUtil.PhoneNumberType.UNKNOWN ? "" : type.name();
    }

    /** The carrier the number was given to, e.g. "Vodafone"; "" when unknown. */
    public static String getCarrierName(Context context, String number, String country) {
        PhoneNumber pn = parse(number, country);
        // The mapper itself gives "" for numbers with no known carrier, such as fixed lines.
        return pn == null ? "" : PhoneNumberToCarrierMapper.getInstance().getNameForNumber(pn, Locale.ENGLISH);
    }

    public static String lookupCarrier(Context context, String number, String country) {
        return getCarrierName(context, number, country);
    }

    /** The place of the number, e.g. "New York, NY"; the "undiscovered" string when unknown. */
    public static String getLocation(Context context, String number, String country) {
        PhoneNumber pn = parse(number, country);
        // The geocoder can give "" for a valid number; that and an unparsable number both show the
        // undiscovered text.
        String place = pn == null ? "" : PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(pn, Locale.ENGLISH);
        return place.length() == 0 ? context.getString(R.string.undiscovered) : place;
    }

    public static String lookupPlaceName(Context context, String number, String country) {
        return getLocation(context, number, country);
    }

    public static String getNumberLocation(Context context, String number, String country) {
        return getLocation(context, number, country);
    }

    /** One column of the contact that has this number, or null (also without the contacts permission). */
    private static String contact(Context context, String number, String column) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // Uri.encode keeps characters such as "#" or "/" in the number from breaking the lookup
        // path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // Only the first matching contact is read; a null cursor is allowed, as try-with-resources
        // skips closing null.
        try (Cursor c = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getContactName(Context context, String number) {
        return contact(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
    }

    public static String lookupName(Context context, String number) {
        return getContactName(context, number);
    }

    /** The uri of the contact's photo, or null. */
    public static String getContactPhoto(Context context, String number) {
        return contact(context, number, ContactsContract.PhoneLookup.PHOTO_URI);
    }

    public static String getPhotoUri(Context context, String number) {
        return getContactPhoto(context, number);
    }

    /** The contact's photo, or null. */
    public static Bitmap getContactPhoto(Activity activity, String number) {
        // The cast picks the String overload; without it this method would call itself.
        String uri = getContactPhoto((Context) activity, number);
        if (uri == null) {
            return null;
        }
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(uri))) {
            // decodeStream gives null for data it cannot decode, and that null is passed on.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap loadPhoto(Activity activity, String number) {
        return getContactPhoto(activity, number);
    }

    /**
     * Asks the geocoding service for a place name; null when it finds nothing or cannot be reached.
     */
    public static GeoLocation geocode(String place) {
        if (TextUtils.isEmpty(place)) {
            return null;
        }
        try {
            // The place is URL encoded so spaces and commas survive in the address parameter.
            HttpURLConnection conn = (HttpURLConnection) new URL(geocodeUrl + "?address=" + URLEncoder.encode(place, "UTF-8")).openConnection();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // An error HTTP status makes getInputStream throw, which ends as null below.
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                // Stops at the end of the stream, where read returns -1.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            } finally {
                conn.disconnect();
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            // Any status but "OK", e.g. "ZERO_RESULTS", means no place.
            if (!"OK".equals(json.optString("status"))) {
                return null;
            }
            // Only the first result is used.
            JSONObject result = json.getJSONArray("results").getJSONObject(0);
            JSONObject geometry = result.getJSONObject("geometry");
            JSONObject viewport = geometry.getJSONObject("viewport");
            GeoLocation g = new GeoLocation();
            g.latitude = geometry.getJSONObject("location").getDouble("lat");
            g.longitude = geometry.getJSONObject("location").getDouble("lng");
            g.northeastLat = viewport.getJSONObject("northeast").getDouble("lat");
            g.northeastLng = viewport.getJSONObject("northeast").getDouble("lng");
            g.southwestLat = viewport.getJSONObject("southwest").getDouble("lat");
            g.southwestLng = viewport.getJSONObject("southwest").getDouble("lng");
            // Falls back to the asked text when the result has no formatted address.
            g.name = result.optString("formatted_address", place);
            return g;
        } catch (Exception e) {
            return null;
        }
    }

    public static LocationInfo locate(String place) {
        GeoLocation g = geocode(place);
        return g == null ? null : new LocationInfo(g);
    }

    /** False (with a toast) when there is no number or it is already in the blacklist. */
    public static boolean canBlock(Context context, String number) {
        // An empty number fails without a toast.
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        // Uses the phone-style compare, so another spelling of a listed number is refused too.
        if (BlockerDatabase.getInstance(context).isBlacklisted(number)) {
            showToast(context, R.string.already_in_blacklist);
            return false;
        }
        return true;
    }

    /** Adds the number under the given name and lets the blacklist tab reload. */
    public static void addToBlacklist(Context context, String number, String name) {
        // A number already listed keeps its old name; the refresh runs either way.
        BlockerDatabase.getInstance(context).addBlacklist(number, name);
        BlockListManager.getInstance().refresh();
    }

    public static void addBlockedNumber(Context context, String number, String name) {
        addToBlacklist(context, number, name);
    }

    /** One blacklist entry per number, named as in the log (or by the number). */
    public static void blockCallLogs(Context context, ArrayList<CallLogEntry> calls) {
        // Each entry refreshes on its own, so the tab reloads once per number.
        for (CallLogEntry call : calls) {
            // The name falls back to the number so the blacklist row never shows an empty name.
            addToBlacklist(context, call.number, TextUtils.isEmpty(call.name) ? call.number : call.name);
        }
    }

    public static void blockContacts(Context context, ArrayList<ContactInfo> contacts) {
        for (ContactInfo contact : contacts) {
            addToBlacklist(context, contact.number, TextUtils.isEmpty(contact.name) ? contact.number : contact.name);
        }
    }

    /** Calls the number, or opens the dialer with it while the call permission is not granted. */
    public static void makeCall(Context context, String number) {
        // ACTION_CALL needs CALL_PHONE and throws SecurityException without it; ACTION_DIAL needs
        // no permission.
        String action = hasPermissions(context, new String[]{Manifest.permission.CALL_PHONE}) ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
        // The number goes into the tel: uri as given.
        context.startActivity(new Intent(action, Uri.parse("tel:" + number)));
    }

    /** A tap on a call log row calls the number back. */
    public static void handleNumberClick(Context context, String number) {
        makeCall(context, number);
    }

    /** Opens the contacts app's new-contact screen with the number filled in. */
    public static void addContact(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        context.startActivity(intent.putExtra(ContactsContract.Intents.Insert.PHONE, number));
    }

    public static void createContact(Context context, String number) {
        addContact(context, number);
    }

    /** Opens the edit screen of the contact that has the number (the new-contact screen if none has). */
    public static void editContact(Context context, String number) {
        // PhoneLookup._ID is the contact's id, the one Contacts.CONTENT_URI takes.
        String id = contact(context, number, ContactsContract.PhoneLookup._ID);
        if (id == null) {
            addContact(context, number);
            return;
        }
        context.startActivity(new Intent(Intent.ACTION_EDIT, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id)));
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        return AndPermission.hasPermissions(context, permissions);
    }

    /** Whether the caller ID window may be drawn over other apps. */
    public static boolean canDrawOverlays(Context context) {
        // Below Android 6.0 drawing over other apps needs no runtime grant, so it is taken as
        // allowed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Tells that a permission is denied for good and offers the app's permission settings. */
    public static void showPermissionDeniedDialog(final Activity activity, int message) {
        new AlertDialog.Builder(activity).setMessage(message).setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.settings, (dialog, which) -> AndPermission.permissionSetting(activity).start())
                .show();
    }

    public static void showToast(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard however it was shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    /** The country of the SIM, else of the network, else of the phone's language settings, e.g. "US". */
    public static String getCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(iso) && tm != null) {
            iso = tm.getNetworkCountryIso();
        }
        // SIM and network give lower case like "us", so every path is upper-cased; the locale's
        // country may be "".
        return (TextUtils.isEmpty(iso) ? Locale.getDefault().getCountry() : iso).toUpperCase(Locale.ENGLISH);
    }

    /** The area codes of North American area code n (e.g. 212), or null. */
    public static PhoneRegionInfo getAreaCodeInfo(int n) {
        // Prefixes North America's country code 1, so 212 is read as "1212".
        return PhoneRegionInfo.read("1" + n);
    }

    /** The area codes of the country with this dialling code (e.g. 44), or null. */
    public static PhoneRegionInfo getCountryInfo(Context context, int code) {
        // The dialling code alone, e.g. 44 is read as "44"; the context is not used.
        return PhoneRegionInfo.read(String.valueOf(code));
    }
}
