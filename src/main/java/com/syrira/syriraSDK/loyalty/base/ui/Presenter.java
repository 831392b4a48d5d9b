package com.syrira.syriraSDK.loyalty.base.ui;

/**
 * The presenter of a BaseActivity screen; the screen lets it go when it is destroyed.
 */
public interface Presenter {
    void unbind();
}
