package com.calbedor.tvautohome.base;

/**
 * Ties a view to its presenter type T.
 */
public interface BaseView<T> {

    void setPresenter(T presenter);

}
