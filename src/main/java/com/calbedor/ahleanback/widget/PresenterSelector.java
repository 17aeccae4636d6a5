package com.calbedor.ahleanback.widget;

import androidx.leanback.widget.Presenter;

/**
 * Maps between a data model item and a Presenter used to generate views for that data model.
 */
public abstract class PresenterSelector {

    /**
     * Given an object, return the presenter to be used to render that object.
     *
     * @param item The item to be rendered.
     * @return The Presenter responsible rendering item.
     */
    public abstract Presenter getPresenter(Object item);
}
