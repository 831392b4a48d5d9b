package com.syrira.syriraSDK.loyalty.base.ui;

/**
 * Told when a BaseActivity screen's assets are in, so the screen can fill itself.
 */
public interface RefreshCallback {
    /**
     * Fill the screen here, once its assets have arrived.
     */
    void onRefresh();
}
