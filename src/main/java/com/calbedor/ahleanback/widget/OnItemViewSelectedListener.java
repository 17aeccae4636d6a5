package com.calbedor.ahleanback.widget;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

/**
 * A listener interface for objects that want to be notified when an item view has been
 * selected.
 */
public interface OnItemViewSelectedListener {
    /**
     * Called when an item view has been selected.
     *
     * @param itemViewHolder The itemViewHolder of the item that has been selected.
     * @param item The item that has been selected.
     * @param rowViewHolder The RowPresenter row ViewHolder of the row that item is located at.
     * @param row The row that item is located at.
     */
    void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                        RowPresenter.ViewHolder rowViewHolder, Row row);
}
