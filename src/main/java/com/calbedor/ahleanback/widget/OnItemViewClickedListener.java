package com.calbedor.ahleanback.widget;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

/**
 * A listener interface for objects that want to be notified when an item view has been
 * clicked.
 */
public interface OnItemViewClickedListener {
    /**
     * Called when an item view has been clicked.
     *
     * @param itemViewHolder itemViewHolder of the item that has been clicked
     * @param item the item that has been clicked
     * @param rowViewHolder rowViewHolder of the row that item is located at.
     * @param row the row that item is located at.
     */
    void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                       RowPresenter.ViewHolder rowViewHolder, Row row);
}
