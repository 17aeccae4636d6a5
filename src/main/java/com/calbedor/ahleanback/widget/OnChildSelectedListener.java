package com.calbedor.ahleanback.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * A callback interface that notifies clients when an item's child at given position
 * is selected.
 */
public interface OnChildSelectedListener {
    /**
     * Called when a child of an item is selected.
     *
     * @param parent The ViewGroup this child is contained in.
     * @param view The child view being selected.
     * @param position The selected position of the child.
     * @param id The row id of the child in adapter.
     */
    void onChildSelected(ViewGroup parent, View view, int position, long id);
}
