/*
 * Backs the contacts and call-log content providers in Robolectric tests with one in-memory SQLite
 * database that holds a phones table and a calls table. install registers this class for the
 * contacts authority and Calls for the call-log authority, then shares one database between them.
 * Tests fill the tables with addContact and addCall. The code under test reads them through query,
 * which picks the table by the URI's authority and path.
 */
package mobile.number.locator;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

/**
 * The phone's contacts and call-log providers, which are the host's: a run registers this one and
 * fills it with the contacts and calls it made. Queries run on the same column names as the phone's.
 */
public class PhoneData extends ContentProvider {
    SQLiteDatabase db;

    /** Registers empty contacts and call-log providers and returns the shared store. */
    public static PhoneData install() {
        PhoneData data = Robolectric.setupContentProvider(PhoneData.class, ContactsContract.AUTHORITY);
        // setupContentProvider runs Calls.onCreate, which builds its own empty database.
        // Overwriting db afterwards makes both authorities read the contacts provider's store, so
        // this must come after the first registration.
        Robolectric.setupContentProvider(Calls.class, CallLog.AUTHORITY).db = data.db;
        return data;
    }

    /** A call-log provider over the same store. */
    public static class Calls extends PhoneData {
    }

    @Override
    public boolean onCreate() {
        // A null path gives a private in-memory database, so each provider starts empty and
        // nothing outlives it.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table phones (_id integer primary key, contact_id integer, display_name text, data1 text,"
                + " number text, photo_id integer, photo_uri text, photo_thumb_uri text, sort_key text, lookup text)");
        db.execSQL("create table calls (_id integer primary key, number text, name text, type integer, date integer,"
                + " duration integer, photo_id integer, countryiso text, geocoded_location text)");
        return true;
    }

    /**
     * Inserts one phone row, then returns its id. The name also fills sort_key and lookup, and the
     * number fills both data1 and number. contact_id can only be set once insert has produced the
     * id, so a second update writes it: the first contact gets _id 1 and contact_id 1.
     */
    public long addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("data1", number);
        values.put("number", number);
        values.put("sort_key", name);
        values.put("lookup", name);
        values.put("photo_id", 0);
        long id = db.insert("phones", null, values);
        values.clear();
        values.put("contact_id", id);
        db.update("phones", values, "_id = ?", new String[]{String.valueOf(id)});
        return id;
    }

    public void addCall(String number, String name, int type, long date) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("name", name);
        values.put("type", type);
        values.put("date", date);
        values.put("duration", 30);
        db.insert("calls", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Both providers share this method, so the URI's authority, not the instance, picks the
        // table.
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            return db.query("calls", projection, selection, args, null, null, sort);
        }
        if (!uri.getPathSegments().contains("phone_lookup")) {
            return db.query("phones", projection, selection, args, null, null, sort);
        }
        // A lookup matches numbers the way the phone does, ignoring formatting and a missing prefix.
        Cursor all = db.query("phones", projection, null, null, null, null, null);
        MatrixCursor found = new MatrixCursor(all.getColumnNames());
        // The lookup path ignores selection, args and sort. A second query reads data1 for the
        // comparison even when the projection leaves it out. Both scans have no order, and the
        // loop pairs their rows by position.
        try (Cursor numbers = db.query("phones", new String[]{"data1"}, null, null, null, null, null)) {
            while (all.moveToNext() && numbers.moveToNext()) {
                if (PhoneNumberUtils.compare(numbers.getString(0), uri.getLastPathSegment())) {
                    Object[] row = new Object[all.getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        // Each value is copied as a string, so integer columns such as photo_id
                        // come back as text.
                        row[i] = all.getString(i);
                    }
                    found.addRow(row);
                }
            }
        }
        all.close();
        return found;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
