package com.syrira.syriraSDK.api;

/**
 * The host app's listener for an interstitial ad.
 */
public interface IAdListener {
    void onLoaded();

    void onFailed(String message);

    void onOpened();

    void onClick(String action);

    void onClosed();
}
