// Stand-in for the Enhance host's base of MoPub custom events: reports their load and show to the host as well as to MoPub.
package com.mopub.mobileads.enhance.core;

import android.util.Log;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.AdLifecycleListener;
import com.mopub.mobileads.BaseAd;
import com.mopub.mobileads.MoPubErrorCode;

import com.sysafen.enhance.Enhance;

public abstract class EnhanceCustomInterstitialAd extends BaseAd {

    private String placementName;

    protected abstract String getSdkId();

    protected void logDebug(String message) {
        Log.d("Enhance", "[" + getSdkId() + "] " + message);
    }

    protected void setEnhancePlacementName(String placementName) {
        this.placementName = placementName;
    }

    protected void reportOnAdLoadingToEnhance() {
        report("loading");
    }

    private void report(String event) {
        Enhance.event(getSdkId() + " custom event " + event + (placementName != null ? " [" + placementName + "]" : ""));
    }

    /** MoPub's load listener, with the host hearing the same. */
    protected void wrapEnhanceLoadListener() {
        final AdLifecycleListener.LoadListener listener = mLoadListener;
        if (listener == null || listener instanceof HostLoadListener) {
            return;
        }
        mLoadListener = new HostLoadListener() {
            @Override
            public void onAdLoaded() {
                report("loaded");
                listener.onAdLoaded();
            }

            @Override
            public void onAdLoadFailed(MoPubErrorCode errorCode) {
                report("load failed " + errorCode.name());
                listener.onAdLoadFailed(errorCode);
            }
        };
    }

    /** MoPub's interaction listener, with the host hearing the same. */
    protected void wrapEnhanceInteractionListener() {
        final AdLifecycleListener.InteractionListener listener = mInteractionListener;
        if (listener == null || listener instanceof HostInteractionListener) {
            return;
        }
        mInteractionListener = new HostInteractionListener() {
            @Override
            public void onAdFailed(MoPubErrorCode errorCode) {
                report("failed " + errorCode.name());
                listener.onAdFailed(errorCode);
            }

            @Override
            public void onAdShown() {
                report("shown");
                listener.onAdShown();
            }

            @Override
            public void onAdClicked() {
                report("clicked");
                listener.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                listener.onAdImpression();
            }

            @Override
            public void onAdDismissed() {
                report("dismissed");
                listener.onAdDismissed();
            }

            @Override
            public void onAdComplete(MoPubReward reward) {
                report("complete " + reward.getAmount() + " " + reward.getLabel());
                listener.onAdComplete(reward);
            }
        };
    }

    private interface HostLoadListener extends AdLifecycleListener.LoadListener {
    }

    private interface HostInteractionListener extends AdLifecycleListener.InteractionListener {
    }
}
