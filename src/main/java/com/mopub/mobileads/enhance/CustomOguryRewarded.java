/*
 * Connects Ogury's rewarded opt-in video to the Enhance/MoPub rewarded flow, with the adapter
 * object itself acting as the video's callback. checkAndInitializeSdk validates the server extras,
 * configures the SDK through CustomOguryShared and builds the video from the launcher activity.
 * load then rebuilds the video against the loading Activity and starts loading it, and show
 * displays it once it is loaded. The callback methods pass Ogury events to mLoadListener while
 * loading and to mInteractionListener while showing, and onAdRewarded turns the Ogury reward into
 * a MoPubReward. Both initialization and load return early when the ad network is disabled in the
 * ad data.
 */
package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.AdData;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.enhance.core.EnhanceCustomRewardedAd;

import fgl.android.support.annotation.NonNull;
import fgl.android.support.annotation.Nullable;

import io.presage.common.AdConfig;
import io.presage.common.network.models.RewardItem;
import io.presage.interstitial.optinvideo.PresageOptinVideo;
import io.presage.interstitial.optinvideo.PresageOptinVideoCallback;

import java.util.Map;

public class CustomOguryRewarded extends EnhanceCustomRewardedAd implements PresageOptinVideoCallback {
    private static final String ADAPTER_NAME = CustomOguryRewarded.class.getSimpleName();
    public static String SDK_ID  = "ogury";
    /**
     * Placement id taken from the ad_unit_id extra; it also serves as the network id that
     * getAdNetworkId reports.
     */
    private String ad_unit       = "";
    private static String m_zoneId;
    private PresageOptinVideo presageOptinVideo;
    /**
     * Activity that createOptinVideo builds the video from; it is set during initialization and
     * replaced on each load.
     */
    private Activity referenceActivity;

    private static final String DEFAULT_ZONE = "";

    @Override
    protected String getSdkId() {
        return SDK_ID;
    }

    /**
     * Builds the video from referenceActivity, not from the context argument, so referenceActivity
     * must be set first. It returns false and leaves any earlier video in place when ad_unit_id is
     * missing or empty.
     */
    private boolean createOptinVideo(final Context context, Map<String, String> serverExtras) {
        /* Check ad_unit_id */
        if (serverExtras.containsKey("ad_unit_id") && !serverExtras.get("ad_unit_id").isEmpty()) {
            ad_unit = serverExtras.get("ad_unit_id");
            if (!TextUtils.isEmpty(ad_unit)) {
                presageOptinVideo = new PresageOptinVideo(referenceActivity, new AdConfig(ad_unit));
                presageOptinVideo.setOptinVideoCallback(this);
                return  true;
            }
        }
        return false;
    }

    @Override
    public boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull AdData adData) {
        // A disabled network is reported through onAdNetworkDisabled and ends initialization with
        // false, before any listener wrapping or SDK setup.
        if (!isAdNetworkEnabled(adData)) {
            onAdNetworkDisabled();
            return false;
        }
        wrapEnhanceLoadListener();
        MoPubLog.d("Initializing Ogury rewarded video...");

        Map<String, String> serverExtras = adData.getExtras();
        if (!CustomOguryShared.extrasAreValid(serverExtras)) {
            logDebug("Can't initialize Ogury Sdk, because serverExtras is invalid.");
            return false;
        }

        /* Used to configure Ogury SDK */
        this.referenceActivity = launcherActivity;
        // The SDK is configured before the video is created, and referenceActivity was set just
        // above because createOptinVideo reads it.
        CustomOguryShared.initialize(serverExtras);

        /* Check ad_unit_id */
        if (!createOptinVideo(launcherActivity.getApplicationContext(), serverExtras)) {
            logDebug("Can't find rewarded ad_unit_id serverExtras.");
            return false;
        }
        // Returns true only when the extras were valid and a video was created for the ad unit.
        return true;
    }

    @Override
    protected void load(@NonNull final Context context, @NonNull final AdData adData) {
        // A disabled network ends the load before any checks or listener wrapping.
        if (!isAdNetworkEnabled(adData)) {
            onAdNetworkDisabled();
            return;
        }
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(adData);
        setAutomaticImpressionAndClickTracking(false);
        wrapEnhanceLoadListener();

        // The Ogury video is built from an Activity, so any other Context fails the load with a
        // configuration error.
        if (!(context instanceof Activity)) {
            if (mLoadListener != null) mLoadListener.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        Map<String, String> serverExtras = adData.getExtras();
        // Replaces the activity stored during initialization, so the rebuilt video uses the
        // Activity passed to this load.
        referenceActivity = (Activity) context;
        // The video is rebuilt only when initialization already created one; if there is none,
        // neither the rebuild nor the load below runs.
        if (presageOptinVideo != null) {
            createOptinVideo(referenceActivity.getApplicationContext(), serverExtras);
        }

        /* Load the RewardedAd */
        if (presageOptinVideo != null) {
            reportOnAdLoadingToEnhance();
            presageOptinVideo.load();
        }
    }

    @Override
    public void show() {
        MoPubLog.log(getAdNetworkId(), MoPubLog.AdapterLogEvent.SHOW_ATTEMPTED, ADAPTER_NAME);
        wrapEnhanceInteractionListener();
        // Only a loaded video is shown; a missing or unloaded one is reported as NETWORK_NO_FILL.
        if (presageOptinVideo != null && presageOptinVideo.isLoaded()) {
            presageOptinVideo.show();
        } else {
            if (mInteractionListener != null)
                mInteractionListener.onAdFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    @NonNull
    protected String getAdNetworkId() {
        // Reports the ad unit id as the network id, or "ogury_id" when none is set, where the
        // interstitial adapter reports SDK_ID.
        return getAdUnitId();
    }

    @Override
    protected void onInvalidate() {}

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    private String getAdUnitId() {
        return (ad_unit != null && !ad_unit.isEmpty()) ? ad_unit : "ogury_id";
    }

    /**
     * PresageOptinVideoCallback
     */

    @Override
    public void onAdRewarded(RewardItem rewardItem) {
        MoPubReward moPubReward;
        try {
            // Keeps the reward's name; if converting its value to an Integer throws, the amount
            // becomes 0 and the reward is still reported as a success.
            moPubReward = MoPubReward.success(rewardItem.getName(), Integer.valueOf(rewardItem.getValue()));
        } catch (Exception e) {
            // receive amount is not Integer type
            moPubReward = MoPubReward.success(rewardItem.getName(), 0);
        }
        // The reward is delivered as completion only while an interaction listener is set.
        if (mInteractionListener != null)
            mInteractionListener.onAdComplete(moPubReward);
    }

    @Override
    public void onAdNotAvailable() {
        // Ogury's no-ad signal fails the load as no fill, while onAdAvailable reports nothing, so
        // only onAdLoaded completes a load.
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
        // Shown and impression are reported by hand because load turns off automatic impression
        // and click tracking.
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
        // An error goes to the interaction listener when one is set, and otherwise fails the load,
        // so a single error never reaches both listeners.
        if (mInteractionListener != null)
            mInteractionListener.onAdFailed(MoPubErrorCode.NO_FILL);
        else if (mLoadListener != null)
            mLoadListener.onAdLoadFailed(MoPubErrorCode.NO_FILL);
    }
}
