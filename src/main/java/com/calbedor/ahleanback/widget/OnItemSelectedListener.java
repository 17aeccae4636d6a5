package com.calbedor.ahleanback.widget;

import androidx.leanback.widget.Row;

/**
 * An interface for creating OnItemSelectedListeners.
 */
public interface OnItemSelectedListener {
    /**
     * Called when an item has been selected.
     *
     * @param item the Object that has been selected.
     * @param row the Row that item is located at.
     */
    void onItemSelected(Object item, Row row);
}
