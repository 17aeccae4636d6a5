package com.calbedor.tvautohome.weiget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Callback with the selected item view, its parent, position and id.
 */
public interface OnChildSelectedListener {
    /**
     * when the item is selected, this callback will be invoked
     * @param parent the parent view of the item
     * @param view the item view
     * @param pos the position of the item
     * @param id the id of the item
     */
    public void onChildSelected(ViewGroup parent, View view, int pos, long id);
}
