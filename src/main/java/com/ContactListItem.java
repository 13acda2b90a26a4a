package com;

/**
 * A row of the contact lists: type 1 a letter header (title), 2 a contact to open, 3 a contact to pick for blocking.
 */
public class ContactListItem {
    public int type;
    public String title;
    /**
     * Null for header rows, where only title is used.
     */
    public ContactInfo contact;
}
