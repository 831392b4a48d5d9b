// Stand-in for the Enhance host's offerwall adapter base: show entry points and the callbacks that reach the host.
package com.sysafen.enhance.sdks.implementation;

public abstract class OfferwallSdk extends CommonSdk {

    public abstract boolean showOfferwall();

    public abstract boolean showOfferwall(String extraData);

    protected void onOfferwallReady() {
        reportToHost("offerwall ready");
    }

    protected void onOfferwallUnavailable() {
        reportToHost("offerwall unavailable");
    }

    protected void onOfferwallShowing() {
        reportToHost("offerwall showing");
    }

    protected void onOfferwallCompleted() {
        reportToHost("offerwall completed");
    }
}
