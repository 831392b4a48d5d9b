package com.syrira.syriraSDK.loyalty.base.listener;

/**
 * Told when a popup screen's background images have arrived, so it can lay out its content.
 */
public interface RefreshAction {
    /**
     * Called once the background images have arrived; lay out content that needs them here.
     */
    void onAssetsDownloaded();
}
