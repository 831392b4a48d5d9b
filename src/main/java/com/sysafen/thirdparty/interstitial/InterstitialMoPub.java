/*
 * Wraps a MoPub interstitial as an InterstitialAdSdk: initializeSdkImpl reads the ad unit metadata
 * and builds a reload scheduler and a MoPubInterstitial, whose listener drives the ready, loading,
 * showing and completed callbacks. Loads go only through fetchAd, which is called by the consent
 * observer, the SDK initialization listener, the reload scheduler, networkIsConnected, dismissal
 * and show requests made with no ready ad. Three shared flags keep one load in flight:
 * m_isStateKnown is false while a load is pending, m_isInterstitialReady marks a loaded ad, and
 * m_isShowing blocks loads during display. The first load waits for SDK initialization and a known
 * consent status.
 */
package com.sysafen.thirdparty.interstitial;

import android.app.Activity;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.CommonSdk;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.thirdparty.common.CommonMoPub;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class InterstitialMoPub extends InterstitialAdSdk {

    /**
     * Set only after the scheduler and listener are built without exception. While it is false,
     * fetchAd does nothing, show requests fail, and the consent observer reruns initializeSdkImpl.
     */
    boolean m_isConfigured;
    /**
     * Set when the common MoPub instance reports that initialization finished; networkIsConnected
     * only starts a load after this.
     */
    boolean m_initialized;
    boolean m_isInterstitialReady;
    /**
     * True when no load is pending. fetchAd clears it before forceRefresh and the load and fail
     * callbacks set it back, so repeated fetchAd calls don't start overlapping loads.
     */
    boolean m_isStateKnown = true;
    /**
     * True from a show request until dismissal or failure; fetchAd ignores calls while it is set.
     */
    boolean m_isShowing = false;

    private MoPubInterstitial mInterstitial;

    private CommonMoPub.ReloadAdScheduler reloadAdScheduler;

    public String adUnitId;

    private String m_advertisingId;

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

    @Override
    protected void initializeSdkImpl() {

        adUnitId = getStringMetadata("fgl.mopub.interstitial.phone_ad_unit_id");

        // A tablet ad unit id, when present, replaces the phone one. With neither id, adUnitId
        // stays null and setup is skipped below.
        if (getCommonInstance() != null && getCommonInstance().isTablet()) {
            String adUnitIdTab = getStringMetadata("fgl.mopub.interstitial.tablet_ad_unit_id");
            if (adUnitIdTab != null) {
                adUnitId = adUnitIdTab;
            }
        }

        // All four conditions must hold. If any fails, nothing is built and m_isConfigured stays
        // false; a later consent status change retries this method through the constructor's
        // observer.
        if (!getBooleanMetadata("fgl.mopub.interstitials_enable") || getCommonInstance() == null || !getCommonInstance().isConfigured() || adUnitId == null) {

            logDebug("interstitials not configured");

        } else {
            try {
                // Retries after failures run through this scheduler: at most 10 reloads, start
                // delay 2000, reload delay 10000, multiplier 1. Reaching the limit only logs, so
                // loading resumes only when a reset or a direct fetchAd call comes from a success,
                // consent change, reconnect, dismissal or show request.
                reloadAdScheduler = getCommonInstance().getReloadAdSchedulerBuiled()
                        .setMaxReloads(10)
                        .setStartReloadDelay(2000)
                        .setReloadDelay(10000)
                        .setNextDelayMultiplier(1)
                        .setListener(new CommonMoPub.ReloadAdScheduler.ReloadAdSchedulerListener() {
                            @Override
                            public void onReloadAd() {
                                logDebug("[Interstitial] ReloadAdScheduler -> reloadAd");
                                fetchAd();
                            }

                            @Override
                            public void onMaxReloadAttemptsReached() {
                                logDebug("[Interstitial] ReloadAdScheduler -> maxReloadAttemptsReached");
                            }
                        })
                        .build();
                // Lets the listener reach this wrapper's callbacks, such as onInterstitialClicked,
                // which the listener's own method of the same name would otherwise shadow.
                final InterstitialMoPub instance = this;
                mInterstitial = new MoPubInterstitial(Enhance.getForegroundActivity(), adUnitId);
                mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                        // A load callback without a live, ready ad is sent down the failure path,
                        // so the flags reset and a retry is scheduled, as for a no-fill error.
                        if (mInterstitial == null || !interstitial.isReady()) {
                            onInterstitialFailed(interstitial, MoPubErrorCode.NETWORK_NO_FILL);
                            return;
                        }
                        logDebug("onInterstitialLoaded");
                        m_isInterstitialReady = true;
                        m_isStateKnown = true;

                        instance.onInterstitialReady();

                        // A successful load resets the retry count, so later failures start again
                        // from the first delay.
                        reloadAdScheduler.reset();
                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                        logDebug("onInterstitialFailed [error: " + errorCode.name() + ", msg: " + errorCode.toString() + "]");
                        m_isInterstitialReady = false;
                        // The load or show has finished, even though it failed, so the next
                        // fetchAd may start a new load.
                        m_isStateKnown = true;
                        m_isShowing = false;
                        instance.onInterstitialUnavailable();
                        // Every load or show failure schedules another attempt; the flags are
                        // cleared first so that fetchAd can start it.
                        reloadAdScheduler.scheduleNextAttempt();
                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial interstitial) {
                        logDebug("onInterstitialShown");
                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial interstitial) {
                        logDebug("onInterstitialClicked");
                        instance.onInterstitialClicked();
                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                        logDebug("onInterstitialDismissed");
                        m_isShowing = false;
                        instance.onInterstitialCompleted();
                        // m_isShowing is cleared before this call, otherwise the showing guard
                        // would drop the load for the next ad.
                        fetchAd();
                    }
                });

                logDebug("configured");
                m_isConfigured = true;

            } catch (Exception e) {
                logDebug("exception configuring MoPub: " + e.toString());
                e.printStackTrace();
            } catch (Error e) {
                logDebug("error configuring MoPub: " + e.toString());
                e.printStackTrace();
            }
        }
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
    public DataConsent.Status getDataConsentStatus() {
        return getCommonInstance().getDataConsentStatus();
    }
    @Override
    protected void onDataConsentStatusChange(DataConsent.Status oldStatus, DataConsent.Status newStatus) {
        super.onDataConsentStatusChange(oldStatus, newStatus);
    }
    @Override
    public DataConsent.Type getDataConsentGivenType() {
        return getCommonInstance().getDataConsentGivenType();
    }
    @Override
    public DataConsent.Type getRecommendedDataConsentType() {
        return getCommonInstance().getRecommendedDataConsentType();
    }

    public InterstitialMoPub() {

        try {

            // If setup failed or was skipped, a consent change reruns it. Once configured, a
            // change discards any loaded ad and forces a new load; m_isStateKnown is set so a
            // pending load doesn't block it.
            getCommonInstance().addDataConsentObserver(new CommonSdk.DataConsentObserver() {
                @Override
                public void onStatusChanged(DataConsent.Status previousStatus, DataConsent.Status newStatus) {
                    if (!m_isConfigured) {
                        initializeSdkImpl();
                    } else {
                        logDebug("[Interstitial] DataConsentObserver -> onStatusChanged. Reload ad.");
                        reloadAdScheduler.reset();
                        m_isInterstitialReady = false;
                        m_isStateKnown = true;
                        fetchAd();
                    }
                }
            });

            getCommonInstance().setInterstitialListener(new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    m_initialized = true;
                    // While consent is UNKNOWN or SDK_DIALOG_WAITING nothing loads here; the first
                    // load then comes from the consent observer when the status changes.
                    if (getDataConsentStatus() != DataConsent.Status.UNKNOWN && getDataConsentStatus() != DataConsent.Status.SDK_DIALOG_WAITING) {
                        fetchAd();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchAd() {

        if (!m_isConfigured) {
            return;
        }

        if (m_isShowing) {
            logDebug("Ad is showing. Ignore ad load call.");
            return;
        }

        try {
            // The SDK can stop reporting ready after the flag was set. Clearing the flag here
            // reports the ad unavailable and lets the load below run.
            if (mInterstitial != null && m_isInterstitialReady) {
                if (!mInterstitial.isReady()) {
                    m_isInterstitialReady = false;
                    onInterstitialUnavailable();
                }
            }
        } catch (Exception e) {
            logError("exception in MoPub", e);
        } catch (Error e) {
            logError("error in MoPub", e);
        }

        // Loads only when no load is pending, the interstitial exists and no ad is ready. For
        // example, a second call right after forceRefresh finds m_isStateKnown false and does
        // nothing.
        if (m_isStateKnown && mInterstitial != null && !m_isInterstitialReady) {

            try {
                // Cleared before the loading callback and forceRefresh, so calls arriving before
                // the result don't start another load.
                m_isStateKnown = false;
                onInterstitialLoading();
                if (getCommonInstance().isNetworkAvailable()) {
                    configureMediationSettings(mInterstitial);
                    mInterstitial.forceRefresh();
                } else {
                    // Offline, the pending state is undone and no retry is scheduled;
                    // networkIsConnected starts the next load when the connection returns.
                    m_isStateKnown = true;
                    onInterstitialUnavailable();
                }

            } catch (Exception e) {
                logError("exception in MoPub", e);
            } catch (Error e) {
                logError("error in MoPub", e);
            }
        }
    }

    @Override
    public void activityOnResume(Activity activity) {
        super.activityOnResume(activity);

        try {
            // && binds tighter than ||, so the ready flag is dropped when the SDK ad is no longer
            // ready or the network is down. Nothing is loaded here.
            if (m_isInterstitialReady && (mInterstitial != null && !mInterstitial.isReady() || !getCommonInstance().isNetworkAvailable())){
                m_isInterstitialReady = false;
                onInterstitialUnavailable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean showInterstitialAd() {
        return showInterstitialAd(null);
    }

    @Override
    public boolean showInterstitialAd(String extraData) {

        if (!m_isConfigured) {

            logDebug("not configured");
            onInterstitialFailedToShow();

        } else {
            try {
                // Both this wrapper's flag and the SDK's isReady must agree before showing.
                if (m_isInterstitialReady && mInterstitial != null && mInterstitial.isReady()) {
                    logDebug("show");
                    // The flags change before the UI-thread post, so a second call before the
                    // runnable runs fails, and fetchAd skips loads until dismissal or failure.
                    // Returning true means the show was queued, not that it appeared.
                    m_isInterstitialReady = false;
                    m_isShowing = true;
                    Enhance.getForegroundActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onInterstitialUnavailable();
                            onInterstitialShowing();
                            mInterstitial.show();
                        }
                    });
                    return true;
                } else {

                    // A show request with no ready ad also starts a load, if none is pending,
                    // before reporting failure.
                    fetchAd();

                    logDebug("no ad is currently ready");
                    onInterstitialFailedToShow();

                }
            } catch (Exception e) {
                logError("exception showing MoPub ad: " + e.toString(), e);
                onInterstitialFailedToShow();
            } catch (Error e) {
                logError("error showing MoPub ad: " + e.toString(), e);
                onInterstitialFailedToShow();
            }
        }
        return false;
    }

    @Override
    public void networkIsConnected() {
        // Reloads on reconnect only when configured, initialized, idle and without a ready ad.
        // Resetting the scheduler gives the new attempt a full retry budget.
        if (m_isConfigured && m_isStateKnown && !m_isInterstitialReady && m_initialized) {
            logDebug("[Interstitial] networkIsConnected");
            reloadAdScheduler.reset();
            fetchAd();
        }
    }

    /**
     * Overridable so a subclass can supply another common instance; the constructor, setup and
     * consent queries all go through it.
     */
    protected CommonMoPub getCommonInstance() {
        return CommonMoPub.getInstance();
    }

    /**
     * Called just before each forceRefresh. It is empty here so that subclasses can adjust
     * settings for each load.
     */
    protected void configureMediationSettings(MoPubInterstitial mPubInterstitial) {
    }

    @Override
    public void forceHide() {
    }
}
