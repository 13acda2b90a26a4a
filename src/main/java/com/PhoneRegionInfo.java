package com;

import com.google.i18n.phonenumbers.prefixmapper.PhonePrefixMap;

import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * One of libphonenumber's geocoding data files (English names): the places of the prefixes that start
 * with one dialling code or North American area code.
 */
public class PhoneRegionInfo {
    public final RegionCodeList codeList;

    PhoneRegionInfo(RegionCodeList codeList) {
        this.codeList = codeList;
    }

    /** Reads the file for a prefix, e.g. "44" or "1212"; null where there is none. */
    static PhoneRegionInfo read(String prefix) {
        // Looked up among the libphonenumber jar's resources. The name is the prefix plus the
        // English suffix.
        InputStream in = PhoneRegionInfo.class.getResourceAsStream("/com/google/i18n/phonenumbers/geocoding/data/" + prefix + "_en");
        if (in == null) {
            return null;
        }
        // The stream is closed on every path. A failed read gives null, just as a missing file
        // does.
        try (ObjectInputStream data = new ObjectInputStream(in)) {
            PhonePrefixMap map = new PhonePrefixMap();
            map.readExternal(data);
            // The map's text form is parsed back into prefixes and names.
            return new PhoneRegionInfo(new RegionCodeList(map.toString()));
        } catch (Exception e) {
            return null;
        }
    }
}
