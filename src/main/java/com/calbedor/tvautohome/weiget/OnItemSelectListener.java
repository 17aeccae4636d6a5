package com.calbedor.tvautohome.weiget;

import android.view.View;

/**
 * Callbacks for item selection, focus change and click.
 */
public interface OnItemSelectListener {
    /**
     * when the item is selected, this callback will be invoked
     * @param view the item view
     * @param pos the position of the item
     */
    void onItemSelected(View view, int pos);

    void onItemFocusChanged(View view, boolean hasFocus);

    void onItemClick(View view);
}
