package com.syrira.syriraSDK.loyalty.base.ui;

/**
 * Base of the presenters, typed by the view (V) their screen implements. Results that arrive after
 * the screen let the presenter go find no view.
 */
public abstract class BasePresenter<V> implements Presenter {
    /**
     * Null until attachView and again after unbind, so check isViewAttached before using getView.
     */
    private V view;

    /**
     * The screen, which implements V.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attachView(Object view) {
        // The cast is unchecked. A screen that does not implement V fails only where the view is
        // later used as V.
        this.view = (V) view;
    }

    @Override
    public void unbind() {
        view = null;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public V getView() {
        return view;
    }
}
