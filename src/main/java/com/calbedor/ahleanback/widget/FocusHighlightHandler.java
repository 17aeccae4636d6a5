package com.calbedor.ahleanback.widget;

import android.view.View;

/**
 * Interface that defines responses to focus events of item views.
 */
interface FocusHighlightHandler {
    /**
     * Called to set up a view for focus highlighting.
     *
     * @param view the view to set up.
     */
    public void onInitializeView(View view);
    /**
     * Called when the view gets or loses focus.
     *
     * @param view view zoom in/out.
     * @param hasFocus True if the view has focus and false otherwise.
     */
    public void onItemFocused(View view, boolean hasFocus);
}
