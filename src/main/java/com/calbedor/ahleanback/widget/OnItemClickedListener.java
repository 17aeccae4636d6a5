package com.calbedor.ahleanback.widget;

import androidx.leanback.widget.Row;

/**
 * An interface for creating OnItemClickedListeners.
 */
public interface OnItemClickedListener {
    /**
     * Called when an item has been clicked.
     *
     * @param item the Object that has been clicked.
     * @param row the Row that item is located at.
     */
    void onItemClicked(Object item, Row row);
}
