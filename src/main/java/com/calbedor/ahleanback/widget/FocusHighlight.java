package com.calbedor.ahleanback.widget;

/**
 * Zoom factors used for focus highlighting.
 */
public interface FocusHighlight {

    /**
     * No zoom.
     */
    int ZOOM_FACTOR_NONE = 0;
    /**
     * Small zoom.
     */
    int ZOOM_FACTOR_SMALL = 1;

    /**
     * Medium zoom.
     */
    int ZOOM_FACTOR_MEDIUM = 2;
    /**
     * Large zoom.
     */
    int ZOOM_FACTOR_LARGE = 3;
}
