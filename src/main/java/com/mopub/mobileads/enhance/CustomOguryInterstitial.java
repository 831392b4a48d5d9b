/*
 * Connects Ogury's PresageInterstitial to the Enhance/MoPub interstitial flow. load checks that
 * the context is an Activity and validates the server extras. It then hands the extras to
 * CustomOguryShared to configure the SDK, builds a placement bound to one shared callback object
 * and starts loading. show later displays that placement if it reports being loaded. The callback
 * turns Ogury events into calls on mLoadListener while loading and on mInteractionListener while
 * showing, so load must run before show; onInvalidate drops both the placement and the callback.
 */
package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mopub.common.LifecycleListener;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.AdData;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.enhance.core.EnhanceCustomInterstitialAd;

import fgl.android.support.annotation.NonNull;
import fgl.android.support.annotation.Nullable;

import io.presage.common.AdConfig;
import io.presage.interstitial.PresageInterstitial;
import io.presage.interstitial.PresageInterstitialCallback;

import java.util.Map;

public class CustomOguryInterstitial extends EnhanceCustomInterstitialAd {
    private static final String ADAPTER_NAME = CustomOguryInterstitial.class.getSimpleName();
    public static String SDK_ID  = "ogury";
    /**
     * Placement id from the current load; it is reset to empty at the start of each load so a
     * value from an earlier load is not reused.
     */
    private String ad_unit       = "";
    private PresageInterstitial placement;

    /**
     * A single callback instance is attached to every placement this adapter builds; onInvalidate
     * sets it to null.
     */
    private PresageInterstitialCallback presageInterstitialCallback = new PresageInterstitialCallback() {

        @Override
        public void onAdNotAvailable() {
            // Ogury's no-ad signal fails the load as no fill, while onAdAvailable reports nothing,
            // so only onAdLoaded completes a load.
            if (mLoadListener != null) mLoadListener.onAdLoadFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }

        @Override
        public void onAdAvailable() {}

        @Override
        public void onAdLoaded() {
            if (mLoadListener != null) mLoadListener.onAdLoaded();
        }

        @Override
        public void onAdNotLoaded() {
            if (mLoadListener != null) mLoadListener.onAdLoadFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }

        @Override
        public void onAdDisplayed() {
            // Shown and impression are both reported by hand here because load turns off automatic
            // impression and click tracking.
            if (mInteractionListener != null) {
                mInteractionListener.onAdShown();
                mInteractionListener.onAdImpression();
            }
        }

        @Override
        public void onAdClosed() {
            if (mInteractionListener != null) mInteractionListener.onAdDismissed();
        }

        @Override
        public void onAdError(int errorCode) {
            logDebug("Ogury onAdError [errorCode: " + errorCode + "]");
            // An error goes to the interaction listener when one is set, as during show, and
            // otherwise fails the load, so a single error never reaches both listeners.
            if (mInteractionListener != null)
                mInteractionListener.onAdFailed(MoPubErrorCode.NO_FILL);
            else if (mLoadListener != null)
                mLoadListener.onAdLoadFailed(MoPubErrorCode.NO_FILL);
        }
    };

    @Override
    protected String getSdkId() {
        return SDK_ID;
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity,
                                            @NonNull AdData adData) throws Exception {
        // Does no setup and returns false; the SDK is configured inside load through
        // CustomOguryShared instead.
        return false;
    }

    @NonNull
    @Override
    public String getAdNetworkId() {
        return SDK_ID;
    }

    @Override
    protected void load(@NonNull Context context, @NonNull AdData adData) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(adData);
        setAutomaticImpressionAndClickTracking(false);
        wrapEnhanceLoadListener();

        // PresageInterstitial is constructed from an Activity, so any other Context fails the load
        // with a configuration error.
        if (!(context instanceof Activity)) {
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.getIntCode(),
                    MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            if (mLoadListener != null) {
                mLoadListener.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }

        ad_unit = "";
        Map<String, String> serverExtras = adData.getExtras();
        // Invalid extras end the load here after only a log line, before the SDK is configured or
        // a placement is built.
        if (!CustomOguryShared.extrasAreValid(serverExtras)) {
            logDebug("Ogury serverExtras are invalid! Cancel request.");
            return;
        }

        /* Used to configure Ogury SDK */
        CustomOguryShared.initialize(serverExtras);

        /* Check ad_unit_id */
        if (serverExtras != null && serverExtras.size() > 1) {
            // More than one extra means a configured placement is wanted: for example, two extras
            // that include ad_unit_id give a placement built with an AdConfig for that id, which
            // is also used as the Enhance placement name.
            ad_unit = "" + serverExtras.get("ad_unit_id");
            setEnhancePlacementName(ad_unit);
            // An empty id skips creating and loading a placement.
            if (!TextUtils.isEmpty(ad_unit)) {
                placement = new PresageInterstitial((Activity) context, new AdConfig(ad_unit));
                placement.setInterstitialCallback(presageInterstitialCallback);
                reportOnAdLoadingToEnhance();
                placement.load();
            }
        } else {
            // With one extra or none, the placement is built without an AdConfig and no placement
            // name is set.
            placement = new PresageInterstitial((Activity) context);
            placement.setInterstitialCallback(presageInterstitialCallback);
            reportOnAdLoadingToEnhance();
            placement.load();
        }
    }

    @Override
    protected void show() {
        MoPubLog.log(getAdNetworkId(), MoPubLog.AdapterLogEvent.SHOW_ATTEMPTED, ADAPTER_NAME);
        wrapEnhanceInteractionListener();
        try {
            // Only a placement that has finished loading is shown; a missing or unloaded one is
            // reported as NETWORK_NO_FILL.
            if (placement != null && placement.isLoaded()) {
                placement.show();
            } else {
                if (mInteractionListener != null)
                    mInteractionListener.onAdFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        } catch (Exception e) {
            // An exception thrown while showing is reported as FULLSCREEN_SHOW_ERROR.
            e.printStackTrace();
            mInteractionListener.onAdFailed(MoPubErrorCode.FULLSCREEN_SHOW_ERROR);
        }
    }

    private String getAdUnitId() {
        // Falls back to "ogury_id" when no placement id has been set.
        return (ad_unit != null && !ad_unit.isEmpty()) ? ad_unit : "ogury_id";
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    protected void onInvalidate() {
        // Drops the placement and the callback so the invalidated adapter holds neither.
        placement = null;
        presageInterstitialCallback = null;
    }
}
