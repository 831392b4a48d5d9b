// Stand-in for the Enhance host's base of rewarded MoPub custom events: the interstitial base's reporting, plus the host's per-network switch.
package com.mopub.mobileads.enhance.core;

import com.mopub.mobileads.AdData;
import com.mopub.mobileads.MoPubErrorCode;

public abstract class EnhanceCustomRewardedAd extends EnhanceCustomInterstitialAd {

    /** The stand-in host turns no network off. */
    protected boolean isAdNetworkEnabled(AdData adData) {
        return true;
    }

    protected void onAdNetworkDisabled() {
        if (mLoadListener != null) {
            mLoadListener.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }
}
