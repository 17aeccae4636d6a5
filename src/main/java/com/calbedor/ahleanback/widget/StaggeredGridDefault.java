package com.calbedor.ahleanback.widget;

/**
 * Places items row by row in turn, topping up lagging rows so every row reaches the furthest edge
 * before the next pass.
 */
final class StaggeredGridDefault extends StaggeredGrid {
    @Override
    public void appendItems(int toLimit) {
        int item;
        int row;
        int itemCount = mProvider.getCount();

        if (mLocations.size() > 0) {
            item = getLastIndex() + 1;
            // Continues on the row after the last placed item, wrapping to row 0 past the last
            // row.
            row = (mLocations.getLast().row + 1) % mNumRows;
        } else {
            // An empty layout starts at mStartIndex and mStartRow, else item 0; e.g. item 7 with 3
            // rows gives row 1.
            item = mStartIndex != -1 ? mStartIndex : 0;
            row = mStartRow != -1 ? mStartRow : item % mNumRows;
        }
        while (true) {
            // Reversed flow grows toward lower coordinates, so the lead edge is the smallest low;
            // -1 means no items yet.
            int maxRowIndex = mReversedFlow
                    ? (mLocations.size() > 0 ? getMinLowRowIndex() : -1)
                    : (mLocations.size() > 0 ? getMaxHighRowIndex() : -1);
            int maxRow = mReversedFlow
                    ? (maxRowIndex != -1 ? mRows[maxRowIndex].low : Integer.MAX_VALUE)
                    : (maxRowIndex != -1 ? mRows[maxRowIndex].high : Integer.MIN_VALUE);
            while (row < mNumRows) {
                if (item == itemCount) {
                    return;  // no more item to add in this row
                }
                appendItemToRow(item++, row);
                // The first item placed into an empty layout sets the reference edge.
                if (maxRowIndex == -1) {
                    maxRowIndex = mReversedFlow ? getMinLowRowIndex() : getMaxHighRowIndex();
                    maxRow = mReversedFlow ? mRows[maxRowIndex].low : mRows[maxRowIndex].high;
                } else if (row != maxRowIndex) {
                    // if the new row does not reach same maxRow, fill this row until reach maxRow.
                    while (mReversedFlow ? mRows[row].low > maxRow : mRows[row].high < maxRow) {
                        if (item == itemCount) {
                            return;  // no more item to add in this row
                        }
                        appendItemToRow(item++, row);
                    }
                }
                row++;
            }
            // Stops only once even the least advanced row reaches toLimit; otherwise another pass
            // starts at row 0.
            if (mReversedFlow) {
                if (mRows[getMaxLowRowIndex()].low <= toLimit) {
                    return;  // every row has reached toLimit
                }
            } else {
                if (mRows[getMinHighRowIndex()].high >= toLimit) {
                    return;  // every row has reached toLimit
                }
            }
            row = 0;
        }
    }

    @Override
    public void prependItems(int toLimit) {
        int itemCount = mProvider.getCount();
        // Without this an empty provider would start at item 0 and prepend it.
        if (itemCount <= 0) {
            return;
        }

        int item;
        int row;

        if (mLocations.size() > 0) {
            item = getFirstIndex() - 1;
            row = mLocations.getFirst().row;
            // Walks rows backward, wrapping from row 0 to the last row.
            row = row == 0 ? mNumRows - 1 : row - 1;
        } else {
            item = mStartIndex != -1 ? mStartIndex : 0;
            row = mStartRow != -1 ? mStartRow : item % mNumRows;
        }
        while (true) {
            int maxRowIndex = mReversedFlow
                    ? (mLocations.size() > 0 ? getMaxHighRowIndex() : -1)
                    : (mLocations.size() > 0 ? getMinLowRowIndex() : -1);
            int maxRow = mReversedFlow
                    ? (maxRowIndex != -1 ? mRows[maxRowIndex].high : Integer.MIN_VALUE)
                    : (maxRowIndex != -1 ? mRows[maxRowIndex].low : Integer.MAX_VALUE);
            while (row >= 0) {
                if (item < 0) {
                    return; // no more item to add
                }
                prependItemToRow(item--, row);
                if (maxRowIndex == -1) {
                    maxRowIndex = mReversedFlow ? getMaxHighRowIndex() : getMinLowRowIndex();
                    maxRow = mReversedFlow ? mRows[maxRowIndex].high : mRows[maxRowIndex].low;
                } else if (row != maxRowIndex) {
                    // if the new row does not reach same maxRow, fill this row until reach maxRow.
                    while (mReversedFlow ? mRows[row].high < maxRow : mRows[row].low > maxRow) {
                        if (item < 0) {
                            return; // no more item to add
                        }
                        prependItemToRow(item--, row);
                    }
                }
                row--;
            }
            if (mReversedFlow) {
                if (mRows[getMinHighRowIndex()].high >= toLimit) {
                    return; // every row has reached toLimit
                }
            } else {
                if (mRows[getMaxLowRowIndex()].low <= toLimit) {
                    return; // every row has reached toLimit
                }
            }
            row = mNumRows - 1;
        }
    }

    /**
     * Remove items from both ends of the layout, keeping the item at toPosition together with
     * the neighbouring items that fill up the rest of its row group.
     *
     * @param toPosition The position of item to keep.
     */
    @Override
    public final void stripDownTo(int toPosition) {
        Location location = getLocation(toPosition);
        // A position outside the layout leaves everything in place.
        if (location == null) {
            return;
        }

        int firstIndex = getFirstIndex();
        int lastIndex = getLastIndex();

        // desiredLowestRow: the row that toPosition is located.
        int desiredLowestRow = location.row;
        int indexAtDesiredLowestRow = toPosition;
        int desiredHighestRow = desiredLowestRow;
        int indexAtDesiredHighestRow = indexAtDesiredLowestRow;

        // move forward until an item in the last row or the last item is reached.
        while (desiredHighestRow < mNumRows - 1 && indexAtDesiredHighestRow < lastIndex) {
            indexAtDesiredHighestRow++;
            desiredHighestRow = getLocation(indexAtDesiredHighestRow).row;
        }

        // move backward until an item in the first row or the first item is reached.
        while (desiredLowestRow > 0 && indexAtDesiredLowestRow > firstIndex) {
            indexAtDesiredLowestRow--;
            desiredLowestRow = getLocation(indexAtDesiredLowestRow).row;
        }

        // E.g. first 10, kept span 14 to 17, last 20: four removed from the front, three from the
        // back.
        for (int i = firstIndex; i < indexAtDesiredLowestRow; i++) {
            removeFirst();
        }
        for (int i = indexAtDesiredHighestRow; i < lastIndex; i++) {
            removeLast();
        }
    }
}
