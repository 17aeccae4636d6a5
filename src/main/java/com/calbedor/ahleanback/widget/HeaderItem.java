package com.calbedor.ahleanback.widget;

/**
 * A HeaderItem represents the header/label of a row.
 */
public class HeaderItem {
    /**
     * Both fields are final, so a header never changes after construction.
     */
    private final long mId;
    private final String mName;

    /**
     * Constructor for HeaderItem with id and String name
     *
     * @param id id of HeaderItem
     * @param name name of HeaderItem
     */
    public HeaderItem(long id, String name) {
        mId = id;
        mName = name;
    }

    /**
     * Constructor for HeaderItem with String name
     *
     * @param name name of HeaderItem
     */
    public HeaderItem(String name) {
        // An id of -1 marks a header built from a name alone.
        this(-1, name);
    }

    /**
     * Get id of HeaderItem
     */
    public final long getId() {
        return mId;
    }

    /**
     * Get name of HeaderItem
     */
    public final String getName() {
        return mName;
    }
}
