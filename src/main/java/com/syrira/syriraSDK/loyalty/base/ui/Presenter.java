package com.syrira.syriraSDK.loyalty.base.ui;

/**
 * A screen's presenter as BaseActivity holds it: the screen attaches itself once created and
 * detaches when destroyed.
 */
public interface Presenter<V> {
    void attachView(V view);

    void detachView();
}
