package com;

/**
 * Tap on a list row; data is the row's item.
 */
public interface ItemClickListener {
    /**
     * Typed as Object, so the receiver must know which item type its list holds.
     */
    void onItemClick(Object data);
}
