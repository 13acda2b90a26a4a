/*
 * Sorts contacts with "#" entries after all others, then by sortLetter string order, then by name
 * ignoring case.
 */
package com;

import java.util.Comparator;

/**
 * Orders contacts by section letter, "#" last, then by name.
 */
public class ContactComparator implements Comparator<ContactInfo> {
    @Override
    public int compare(ContactInfo a, ContactInfo b) {
        boolean hashA = "#".equals(a.sortLetter);
        boolean hashB = "#".equals(b.sortLetter);
        if (hashA != hashB) {
            return hashA ? 1 : -1;
        }
        int byLetter = a.sortLetter.compareTo(b.sortLetter);
        if (byLetter != 0) {
            return byLetter;
        }
        // Null names count as empty, so they sort before named contacts.
        String nameA = a.name == null ? "" : a.name;
        String nameB = b.name == null ? "" : b.name;
        return nameA.compareToIgnoreCase(nameB);
    }
}
