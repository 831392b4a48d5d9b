package com.syrira.syriraSDK.loyalty.base.ui;

/**
 * The presenter of a BaseActivity screen: the screen attaches itself as the view once the
 * presenter is made, and lets it go when it is destroyed.
 */
public interface Presenter {
    void attachView(Object view);

    /**
     * Drops the screen, so results arriving afterwards find no view.
     */
    void unbind();
}
