// Stand-in for the Ogury ad SDK's interstitial callback (not served by any registry).
package io.presage.interstitial;

public interface PresageInterstitialCallback {
    void onAdNotAvailable();
    void onAdAvailable();
    void onAdLoaded();
    void onAdNotLoaded();
    void onAdDisplayed();
    void onAdClosed();
    void onAdError(int errorCode);
}
