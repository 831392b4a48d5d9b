/*
 * Adapts the MoPub rewarded video SDK to the RewardedAdSdk contract, keeping load and show state
 * in boolean flags shared by the SDK listener, fetchAd and the public entry points. The
 * constructor hooks CommonMoPub's consent observer and initialization listener. initializeSdkImpl
 * reads the ad unit id from metadata and builds the reload scheduler, and fetchAd issues no load
 * until MoPub reports initialization. Load failures and playback errors schedule retries through
 * the scheduler, while a successful load, a network reconnect or a consent change resets it.
 * showRewardedAd shows on the UI thread only when an ad is marked ready, and closing an ad starts
 * the next fetch.
 */
package com.sysafen.thirdparty.rewarded;

import android.app.Activity;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.CommonSdk;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;
import com.sysafen.enhance.sdks.implementation.rewarded.Placement;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardCallback;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardType;
import com.sysafen.thirdparty.common.CommonMoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import fgl.android.support.annotation.NonNull;

import java.util.Set;

public class RewardedMoPub extends RewardedAdSdk
{
	private String adUnitId;

	/**
	 * Built only when initializeSdkImpl succeeds; the SDK listener and the consent observer use it
	 * to retry or restart fetchAd.
	 */
	private CommonMoPub.ReloadAdScheduler reloadAdScheduler;
    boolean m_isConfigured;
	boolean m_initialized;
	boolean m_isReady = false;
	boolean m_isShowing = false;
	/**
	 * False while a load request is outstanding, so fetchAd does not start a second one; load
	 * callbacks, or the offline branch of fetchAd, set it back to true.
	 */
	boolean m_isStateKnown = true;

    /**
     * Placement of the most recent show, reused when reporting clicks and playback errors, which
     * MoPub reports per ad unit only.
     */
    Placement m_shownPlacement = Placement.NEUTRAL;

    private String m_advertisingId;

    /**
	 * Constructor. Registers the data consent observer and the SDK initialization listener.
	 */
	public RewardedMoPub()
	{
		try
		{
			getCommonInstance().addDataConsentObserver(new CommonSdk.DataConsentObserver() {
				@Override
				public void onStatusChanged(DataConsent.Status oldStatus, DataConsent.Status newStatus) {
					// A consent change before configuration succeeded retries configuration;
					// afterwards it clears the ready flag and marks the state known so fetchAd
					// issues a fresh load under the new consent.
					if (!m_isConfigured) {
						initializeSdkImpl();
					} else {
						logDebug("[Rewarded] DataConsentObserver -> onStatusChanged. Reload ad.");
						reloadAdScheduler.reset();

						m_isReady = false;
						m_isStateKnown = true;
						fetchAd();
					}
				}
			});

			getCommonInstance().setRewardedListener(new SdkInitializationListener()
			{
				@Override
				public void onInitializationFinished() {
					m_initialized = true;
					initListener();
					// No load while consent is UNKNOWN or SDK_DIALOG_WAITING; loading then waits
					// for a later consent change.
					if (getDataConsentStatus() != DataConsent.Status.UNKNOWN && getDataConsentStatus() != DataConsent.Status.SDK_DIALOG_WAITING) {
						fetchAd();
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void initializeSdkImpl() {
		// The tablet id replaces the phone id only when the device is a tablet and the tablet key
		// is present.
		adUnitId = getStringMetadata("fgl.mopub.rewarded.phone_ad_unit_id");
		if (getCommonInstance() != null && getCommonInstance().isTablet()) {
			String value = getStringMetadata("fgl.mopub.rewarded.tablet_ad_unit_id");

			if (value != null) {
				adUnitId = value;
			}
		}

		boolean videoEnabled = getBooleanMetadata("fgl.mopub.rewarded_enable");
		// Without all four conditions m_isConfigured stays false, so showRewardedAd reports
		// failure and isAvailable returns false.
		if (videoEnabled && getCommonInstance() != null && getCommonInstance().isConfigured() && adUnitId != null) {
			try {
				reloadAdScheduler = getCommonInstance().getReloadAdSchedulerBuiled()
						.setMaxReloads(10)
						.setStartReloadDelay(2 * 1000)  // 2 seconds
						.setReloadDelay(10 * 1000) // 10 seconds
						.setNextDelayMultiplier(1)
						.setListener(new CommonMoPub.ReloadAdScheduler.ReloadAdSchedulerListener() {
							@Override
							public void onReloadAd() {
								logDebug("[Rewarded] ReloadAdScheduler -> reloadAd");
								fetchAd();
							}

							@Override
							public void onMaxReloadAttemptsReached() {
								logDebug("[Rewarded] ReloadAdScheduler -> maxReloadAttemptsReached");
							}
						})
						.build();

				logDebug("configured");
				m_isConfigured = true;
			} catch (Exception e) {
				logDebug("exception configuring MoPub: " + e.toString());
				e.printStackTrace();
			} catch (java.lang.Error e) {
				logDebug("error configuring MoPub: " + e.toString());
				e.printStackTrace();
			}
		} else {
			logDebug("interstitials not configured");
		}
	}

	/**
	 * register the MoPub rewarded video listener that tracks the ad state
	 */
	private void initListener()
	{
		MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
			@Override
			public void onRewardedVideoLoadSuccess(@NonNull String adUnit) {
				logDebug("onRewardedVideoLoadSuccess");

				// Checks the configured adUnitId rather than the reported one; if no ad is held,
				// the success is treated as a no-fill failure so the retry path runs.
				if (MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
					m_isReady = true;
					m_isStateKnown = true;
					onRewardedAdReady(Placement.ANY);
					reloadAdScheduler.reset();
				} else {
					onRewardedVideoLoadFailure(adUnit, MoPubErrorCode.NETWORK_NO_FILL);
				}
			}

			@Override
			public void onRewardedVideoLoadFailure(@NonNull String adUnit, @NonNull MoPubErrorCode code) {
				logDebug("onRewardedVideoLoadFailure [error: " + code.name() + ", msg: " + code.toString() + "]");

				m_isReady = false;
				m_isStateKnown = true;
				onRewardedAdUnavailable(Placement.ANY);
				// m_isStateKnown is already true here, so the fetchAd that the scheduler triggers
				// can issue a new load.
				reloadAdScheduler.scheduleNextAttempt();
			}

			@Override
			public void onRewardedVideoStarted(@NonNull String adUnit) {
				logDebug("onRewardedVideoStarted");
			}

			@Override
			public void onRewardedVideoPlaybackError(@NonNull String adUnit, @NonNull MoPubErrorCode code) {
				logDebug("onRewardedVideoPlaybackError");

				// The ready flag was cleared when the show began, so the scheduled retry loads a
				// replacement.
				m_isShowing = false;
				onRewardedAdFailedToShow(m_shownPlacement);
				reloadAdScheduler.scheduleNextAttempt();
			}

			@Override
			public void onRewardedVideoClicked(@NonNull String adUnit) {
				onRewardedAdClicked(m_shownPlacement);
			}

			@Override
			public void onRewardedVideoClosed(@NonNull String adUnit) {
				logDebug("onRewardedVideoClosed");
				// Must be cleared before fetchAd, which ignores calls while an ad is showing.
				m_isShowing = false;
				onRewardedAdCompleted();

				fetchAd();
			}

			@Override
			public void onRewardedVideoCompleted(@NonNull Set<String> adUnit, @NonNull MoPubReward reward) {
				logDebug("onRewardedVideoCompleted");
				// The reward is reported as amount 0 of type ITEM whatever the MoPubReward holds.
				onRewardedAdGranted(0, RewardType.ITEM);
			}
		});
	}

	@Override
	public DataConsent.Status getDataConsentStatus() {
		return getCommonInstance().getDataConsentStatus();
	}

	@Override
	protected void onDataConsentStatusChange(DataConsent.Status oldStatus, DataConsent.Status newStatus) {
		super.onDataConsentStatusChange(oldStatus, newStatus);
	}

	@Override
	public boolean requiresDataConsent() {
		return true;
	}

	@Override
	public boolean autoConfirmDataConsentOptIn() {
		return true;
	}

	@Override
	public DataConsent.Type getDataConsentGivenType() {
		return getCommonInstance().getDataConsentGivenType();
	}

	@Override
	public DataConsent.Type getRecommendedDataConsentType() {
		return getCommonInstance().getRecommendedDataConsentType();
	}

	/**
	 * refresh the ad in the background
	 */
	private void fetchAd()
	{
		if (!m_initialized) {
			return;
		}

		if (m_isShowing) {
			logDebug("Ad is showing. Ignore ad load call.");
			return;
		}

		try {
			// The ready flag can outlive the SDK's cached ad; demoting it lets the load below run.
			if (m_isReady && !MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
				m_isReady = false;
				onRewardedAdUnavailable(Placement.ANY);
			}
		} catch (Exception e) {
			logError("exception in MoPub", e);
		} catch (java.lang.Error e) {
			logError("error in MoPub", e);
		}

		// start the refresh
		if ((m_isStateKnown) && (!m_isReady) && m_initialized)
		{
			try {
				// Cleared before the request so repeat calls do not duplicate it; the load
				// callbacks restore it, and the offline branch restores it at once.
				m_isStateKnown = false;
				onRewardedAdLoading();

				if (getCommonInstance().isNetworkAvailable()) {
					// Hook run before every load so subclasses can pass settings to the SDK first.
					configureMediationSettings();
					MoPubRewardedVideos.loadRewardedVideo(adUnitId);
				}
				else {
					m_isStateKnown = true;
					onRewardedAdUnavailable(Placement.ANY);
				}
			} catch (Exception e) {
				logError("exception in MoPub", e);
			} catch (java.lang.Error e) {
				logError("error in MoPub", e);
			}
		}
	}

	/**
	 * Empty by default; the mediation subclass overrides it.
	 */
	protected void configureMediationSettings() {
		// Do nothing here.
	}

	@Override
	public void forceHide() {}

	/**
	 * resume callback
	 */
	@Override
	public void activityOnResume(Activity activity)
	{
		super.activityOnResume(activity);
		try {
			// On resume, a ready ad is dropped if the SDK no longer holds it or the network is
			// down.
			if ((m_isReady) && ((!MoPubRewardedVideos.hasRewardedVideo(adUnitId)) || (!getCommonInstance().isNetworkAvailable())))
			{
				m_isReady = false;
				onRewardedAdUnavailable(Placement.ANY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * show the ad on the UI thread if one is ready, otherwise report the failure
	 */
	@Override
	public void showRewardedAd(RewardCallback rewardCallback, final Placement placement)
	{
		initCallbacks(rewardCallback,placement);

		if (m_isConfigured)
		{
			try
			{
				Activity activity = Enhance.getForegroundActivity();
				// Without a foreground activity or a ready ad, a fetch is attempted and the
				// failure is reported at once.
				if ((activity != null) && (m_isReady))
				{
					logDebug("rewarded: show");
					m_shownPlacement = placement;

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								m_isShowing = true;
								// The ad is marked unavailable and not ready before showing, so
								// isAvailable returns false and fetchAd does nothing until the
								// close callback.
								onRewardedAdUnavailable(Placement.ANY);
								onRewardedAdShowing(placement);
								m_isReady = false;
								MoPubRewardedVideos.showRewardedVideo(adUnitId);
							} catch (java.lang.Exception e) {
								logError("exception in MoPub: " + e.toString(), e);
							} catch (java.lang.Error e) {
								logError("error in MoPub: " + e.toString(), e);
							}
						}
					});
				}
				else
				{
					fetchAd();
					logDebug("no rewarded ad is currently available");
					onRewardedAdFailedToShow(placement);
				}
			} catch (Exception e) {
				logError("exception showing MoPub rewarded ad: " + e.toString(), e);
				onRewardedAdFailedToShow(placement);
			} catch (java.lang.Error e) {
				logError("error showing MoPub rewarded ad: " + e.toString(), e);
				onRewardedAdFailedToShow(placement);
			}
		}
		else
		{
			logDebug("not configured");
			onRewardedAdFailedToShow(placement);
		}
	}

	/**
	 * the network is connected, meaning we should try to refresh the ad if
	 * it isn't already loaded
	 */
	@Override
	public void networkIsConnected()
	{
		// Acts only when configured, initialized, idle and without a ready ad; the retry count is
		// reset before a fresh load.
		if ((m_isConfigured) && (m_isStateKnown) && (!m_isReady) && m_initialized)
		{
			logDebug("[Rewarded] networkIsConnected");
			reloadAdScheduler.reset();
			fetchAd();
		}
	}

	/**
	 * is the ad ready to be shown?
	 * @return true if the ad can be shown, otherwise false
	 */
	@Override
	public boolean isAvailable(Placement placement)
	{
		try
		{
			if (m_isConfigured)
			{
				if (!m_isReady)
					return false;

				// A ready flag is not enough; the SDK must still hold an ad for the unit.
				if (!MoPubRewardedVideos.hasRewardedVideo(adUnitId))
					return false;
			}
		}
		catch (Exception | java.lang.Error e)
		{
			return false;
		}
		// When not configured this is false whatever the ready flag says.
		return m_isConfigured && m_isReady;
	}

	protected CommonMoPub getCommonInstance() {
		return CommonMoPub.getInstance();
	}

	@Override
	public String getSdkId() {
		return "mopub";
	}

	@Override
	public String getSdkName() {
		return "MoPub";
	}

	@Override
	public String getSdkVersion() {
		return "5.13.1";
	}
}
