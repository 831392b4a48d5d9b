// Stand-in for the Enhance host's interstitial adapter base: show entry points and the callbacks that reach the host.
package com.sysafen.enhance.sdks.implementation;

public abstract class InterstitialAdSdk extends CommonSdk {

    public abstract boolean showInterstitialAd();

    public abstract boolean showInterstitialAd(String extraData);

    protected void onInterstitialLoading() {
        reportToHost("interstitial loading");
    }

    protected void onInterstitialReady() {
        reportToHost("interstitial ready");
    }

    protected void onInterstitialUnavailable() {
        reportToHost("interstitial unavailable");
    }

    protected void onInterstitialShowing() {
        reportToHost("interstitial showing");
    }

    protected void onInterstitialClicked() {
        reportToHost("interstitial clicked");
    }

    protected void onInterstitialCompleted() {
        reportToHost("interstitial completed");
    }

    protected void onInterstitialFailedToShow() {
        reportToHost("interstitial failed to show");
    }
}
