package com.syrira.syriraSDK.loyalty.base.ui;

/**
 * Base of the presenters, typed by the view (V) their screen implements.
 */
public abstract class BasePresenter<V> implements Presenter {
}
