package com.calbedor.ahleanback.widget;

import androidx.collection.CircularArray;

/**
 * Places consecutive items into mNumRows rows along the flow, keeping for each row the low and
 * high edges its items cover. mLocations holds the row and size of each item placed, from
 * getFirstIndex() to getLastIndex(). Subclasses decide which row takes the next item.
 */
abstract class StaggeredGrid {

    /**
     * The items to place: their count, and the view of one item made in a row, answering its size
     * along the flow.
     */
    public interface Provider {
        int getCount();

        int createItem(int index, int row, boolean append);
    }

    public static class Location {
        public int row;
        public int size;

        public Location(int row, int size) {
            this.row = row;
            this.size = size;
        }
    }

    public static class Row {
        public int low;
        public int high;
    }

    protected Provider mProvider;
    protected int mNumRows;
    protected Row[] mRows;
    protected CircularArray<Location> mLocations = new CircularArray<Location>();
    /** Where the first item goes in an empty grid; -1 lets the subclass choose. */
    protected int mStartIndex = -1;
    protected int mStartRow = -1;
    /** True when the flow grows toward lower coordinates. */
    protected boolean mReversedFlow;
    private int mFirstIndex = -1;

    public abstract void appendItems(int toLimit);

    public abstract void prependItems(int toLimit);

    public abstract void stripDownTo(int toPosition);

    public final int getFirstIndex() {
        return mFirstIndex;
    }

    public final int getLastIndex() {
        return mFirstIndex + mLocations.size() - 1;
    }

    public final Location getLocation(int index) {
        int offset = index - mFirstIndex;
        return mLocations.size() == 0 || offset < 0 || offset >= mLocations.size() ? null : mLocations.get(offset);
    }

    protected final Location appendItemToRow(int itemIndex, int rowIndex) {
        if (mLocations.size() == 0) {
            clearRows();
            mFirstIndex = itemIndex;
        }
        Location location = new Location(rowIndex, mProvider.createItem(itemIndex, rowIndex, true));
        mLocations.addLast(location);
        if (mReversedFlow) {
            mRows[rowIndex].low -= location.size;
        } else {
            mRows[rowIndex].high += location.size;
        }
        return location;
    }

    protected final Location prependItemToRow(int itemIndex, int rowIndex) {
        if (mLocations.size() == 0) {
            clearRows();
        }
        mFirstIndex = itemIndex;
        Location location = new Location(rowIndex, mProvider.createItem(itemIndex, rowIndex, false));
        mLocations.addFirst(location);
        if (mReversedFlow) {
            mRows[rowIndex].high += location.size;
        } else {
            mRows[rowIndex].low -= location.size;
        }
        return location;
    }

    protected final void removeFirst() {
        Location location = mLocations.popFirst();
        mFirstIndex++;
        if (mReversedFlow) {
            mRows[location.row].high -= location.size;
        } else {
            mRows[location.row].low += location.size;
        }
    }

    protected final void removeLast() {
        Location location = mLocations.popLast();
        if (mReversedFlow) {
            mRows[location.row].low += location.size;
        } else {
            mRows[location.row].high -= location.size;
        }
    }

    protected final int getMaxHighRowIndex() {
        int index = 0;
        for (int i = 1; i < mNumRows; i++) {
            if (mRows[i].high > mRows[index].high) index = i;
        }
        return index;
    }

    protected final int getMinHighRowIndex() {
        int index = 0;
        for (int i = 1; i < mNumRows; i++) {
            if (mRows[i].high < mRows[index].high) index = i;
        }
        return index;
    }

    protected final int getMaxLowRowIndex() {
        int index = 0;
        for (int i = 1; i < mNumRows; i++) {
            if (mRows[i].low > mRows[index].low) index = i;
        }
        return index;
    }

    protected final int getMinLowRowIndex() {
        int index = 0;
        for (int i = 1; i < mNumRows; i++) {
            if (mRows[i].low < mRows[index].low) index = i;
        }
        return index;
    }

    /** An empty grid starts every row at the same edge. */
    private void clearRows() {
        for (Row row : mRows) {
            row.low = 0;
            row.high = 0;
        }
    }
}
