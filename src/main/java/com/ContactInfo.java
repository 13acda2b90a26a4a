package com;

/**
 * A phone or SIM contact with the section letter ("A".."Z" or "#") it is listed under.
 */
public class ContactInfo {
    public String name;
    public String number;
    public long contactId;
    /**
     * ContactAdapter loads a photo only when this is above 0.
     */
    public long photoId;
    /**
     * Must not be null, since ContactComparator compares it directly.
     */
    public String sortLetter;

    public ContactInfo(String name, String number, long contactId, long photoId, String sortLetter) {
        this.name = name;
        this.number = number;
        this.contactId = contactId;
        this.photoId = photoId;
        this.sortLetter = sortLetter;
    }
}
