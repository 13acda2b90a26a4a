package com;

/**
 * An area code and the place it belongs to.
 */
public class AreaCodeItem {
    public String name;
    public String code;

    /**
     * Order is name, then code; both are strings, so swapping them still compiles.
     */
    public AreaCodeItem(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
