package com;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The call blocker's store: table blacklist (numbers to end) and table BlockLog (calls that were ended).
 */
public class BlockerDatabase extends SQLiteOpenHelper {

    private static BlockerDatabase instance;
    private final Context context;

    /**
     * One row of either table. For the blacklist, time is when the number was added.
     */
    public static class Entry {
        public String number;
        public String name;
        public long time;
    }

    /**
     * One helper per Application (a new Application, as in a test run, gets a new helper).
     */
    public static synchronized BlockerDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Compares application contexts, so a new Application replaces the helper instead of
        // keeping the old one's context.
        if (instance == null || instance.context != app) {
            instance = new BlockerDatabase(app);
        }
        return instance;
    }

    private BlockerDatabase(Context context) {
        // Schema version 1. Raising it calls onUpgrade, which leaves the existing tables as they
        // are.
        super(context, "blocker.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // number is the primary key, so a text appears once; "555-1234" and "5551234" are still
        // two rows.
        db.execSQL("create table blacklist (number text primary key, name text, time integer);");
        // Log rows may repeat a number; _id breaks ties between rows logged with the same time.
        db.execSQL("create table BlockLog (_id integer primary key autoincrement, number text, name text, time integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds the number unless it is already there; returns whether it was added.
     */
    public boolean addBlacklist(String number, String name) {
        // On a duplicate number the existing row stays, keeping its first name and time.
        return getWritableDatabase().insertWithOnConflict("blacklist", null, values(number, name, System.currentTimeMillis()),
                SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /**
     * Matches the way a phone compares numbers, so "555-1234" in the list matches "5551234" calling.
     */
    public boolean isBlacklisted(String number) {
        // Reads the whole list on every call because the phone-style compare runs here, not in
        // SQL; cost grows with the list.
        for (Entry entry : getBlacklist()) {
            if (PhoneNumberUtils.compare(entry.number, number)) {
                return true;
            }
        }
        return false;
    }

    public void removeBlacklist(String number) {
        // Exact text match, unlike isBlacklisted, so the number must be spelled as stored.
        getWritableDatabase().delete("blacklist", "number = ?", new String[]{number});
    }

    /**
     * Newest first.
     */
    public List<Entry> getBlacklist() {
        // Without autoincrement a new rowid is above the current largest, so the latest added
        // comes first.
        return read(getReadableDatabase().query("blacklist", null, null, null, null, null, "rowid desc"));
    }

    public void addBlockLog(String number, String name, long time) {
        getWritableDatabase().insert("BlockLog", null, values(number, name, time));
    }

    /**
     * Newest first.
     */
    public List<Entry> getBlockLogs() {
        // Equal times fall back to _id, latest inserted first.
        return read(getReadableDatabase().query("BlockLog", null, null, null, null, null, "time desc, _id desc"));
    }

    private static ContentValues values(String number, String name, long time) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("name", name);
        values.put("time", time);
        return values;
    }

    /**
     * Closes the cursor even when getColumnIndexOrThrow throws for a missing column.
     */
    private static List<Entry> read(Cursor cursor) {
        List<Entry> entries = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Entry entry = new Entry();
                entry.number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
                entry.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                // Milliseconds since the epoch; the blacklist stores System.currentTimeMillis at
                // insert.
                entry.time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
                entries.add(entry);
            }
        } finally {
            cursor.close();
        }
        return entries;
    }
}
