package com;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * The country table (ISO code, dialling code, English name), filled from libphonenumber's regions
 * when the database is created.
 */
public class CountryDbHelper extends SQLiteOpenHelper {
    /**
     * One helper per process, built on the application context so no activity is held.
     */
    private static CountryDbHelper instance;

    private CountryDbHelper(Context context) {
        super(context, "country.db", null, 1);
    }

    public static synchronized CountryDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CountryDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // NOCASE lets queryCountry("gb") find the row stored as "GB".
        db.execSQL("CREATE TABLE country (_id INTEGER PRIMARY KEY, iso TEXT COLLATE NOCASE, isd_code TEXT, country_full TEXT)");
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        for (String region : util.getSupportedRegions()) {
            ContentValues values = new ContentValues();
            values.put("iso", region);
            // Several regions share a code, e.g. US and CA both store "1".
            values.put("isd_code", String.valueOf(util.getCountryCodeForRegion(region)));
            values.put("country_full", new Locale("", region).getDisplayCountry(Locale.ENGLISH));
            db.insert("country", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The row of one ISO code (e.g. "GB"), with columns isd_code and country_full. */
    public Cursor queryCountry(String iso) {
        // The caller must close the returned cursor.
        return getReadableDatabase().query("country", null, "iso = ?", new String[]{iso}, null, null, null);
    }

    /** Countries whose name contains the text or whose dialling code starts with it, by name. */
    public Cursor searchCountries(String text) {
        // The text is bound, not spliced into the SQL, but "%" and "_" in it still act as LIKE
        // wildcards. An empty text matches every country.
        return getReadableDatabase().query("country", null, "country_full LIKE ? OR isd_code LIKE ?",
                new String[]{"%" + text + "%", text + "%"}, null, null, "country_full");
    }
}
