package com.tourye.library.base;

/**
 * Holds the view between attach and detach.
 */
public class BasePresenter<V extends BaseView> {
    protected V view;

    public void attach(V view) {
        this.view = view;
    }

    public void detach() {
        view = null;
    }
}
