package com;

/**
 * One row of the system call log as the call log screens read it.
 */
public class CallLogEntry {
    public String name;
    public String number;
    public String location;
    /** CallLog.Calls.TYPE: incoming, outgoing, missed... */
    public int type;
    public String country;
    public String callAreaBigType;
    /**
     * Milliseconds since the epoch, as DateUtils.formatDateTime in the adapter expects.
     */
    public long date;
    public long photoId;
    /** Uri of the contact photo, or null. */
    public String photoUri;

    public CallLogEntry(String name, String number, String location, int type, long date, long photoId, String photoUri) {
        // country and callAreaBigType are left null.
        this(name, number, location, type, null, null, date, photoId, photoUri);
    }

    public CallLogEntry(String name, String number, String location, int type, String country, String callAreaBigType,
                        long date, long photoId, String photoUri) {
        this.name = name;
        this.number = number;
        this.location = location;
        this.type = type;
        this.country = country;
        this.callAreaBigType = callAreaBigType;
        this.date = date;
        this.photoId = photoId;
        this.photoUri = photoUri;
    }
}
