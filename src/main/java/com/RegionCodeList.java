package com;

/**
 * The prefixes of a PhoneRegionInfo and their place names, e.g. 4420 "London", in the file's order.
 */
public class RegionCodeList {
    public final int size;
    private final int[] prefixes;
    private final String[] descriptions;

    /** Reads the "prefix|description" lines that PhonePrefixMap.toString() gives. */
    RegionCodeList(String lines) {
        // Empty or blank text gives size 0, because splitting "" would give one empty row.
        String[] rows = lines.trim().isEmpty() ? new String[0] : lines.trim().split("\n");
        size = rows.length;
        prefixes = new int[size];
        descriptions = new String[size];
        for (int i = 0; i < size; i++) {
            int bar = rows[i].indexOf('|');
            prefixes[i] = Integer.parseInt(rows[i].substring(0, bar));
            // The name is the text after the first bar, e.g. "4420|London" gives 4420 and
            // "London".
            descriptions[i] = rows[i].substring(bar + 1);
        }
    }

    public int getPrefix(int index) {
        return prefixes[index];
    }

    public String getDescription(int index) {
        return descriptions[index];
    }
}
