package com.syrira.syriraSDK.loyalty.base.ui;

/**
 * Keeps the attached view; results that arrive after the screen is gone find no view.
 */
public abstract class BasePresenter<V> implements Presenter<V> {
    private V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public V getView() {
        return view;
    }
}
