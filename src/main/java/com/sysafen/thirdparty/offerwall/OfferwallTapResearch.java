/*
 * Connects the TapResearch survey wall to the offerwall interface. Initialization reads the
 * placement identifier from metadata, registers a reward listener with the shared
 * CommonTapResearch helper and starts fetching a placement. A fetched placement with a survey wall
 * marks the wall ready. An empty result reports unavailability and schedules a retry after 6
 * seconds, up to six retries. Showing the wall clears readiness; after dismissal the class either
 * pays a reward it already received or shows a blocking spinner for up to 14 seconds while it
 * waits for one, then completes and fetches the next placement.
 */
package com.sysafen.thirdparty.offerwall;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.OfferwallSdk;
import com.sysafen.thirdparty.common.CommonTapResearch;
import com.tapr.sdk.PlacementListener;
import com.tapr.sdk.RewardListener;
import com.tapr.sdk.SurveyListener;
import com.tapr.sdk.TRPlacement;
import com.tapr.sdk.TRReward;
import com.tapr.sdk.TapResearch;

import java.util.Timer;
import java.util.TimerTask;

public class OfferwallTapResearch extends OfferwallSdk
{
    private String m_advertisingId;
    /**
     * True while no placement request is outstanding. Fetches set it false and the placement
     * callback sets it true again, so a second fetch started in the meantime is dropped.
     */
    private boolean m_isStateKnown = true;

    /**
     * Counts delayed retries since the last successful placement and is reset to 0 on success.
     * With a maximum of 6, a failed fetch is followed by at most 6 retries (counter 1 to 6), and
     * the seventh retry request is dropped because 6 + 1 > 6.
     */
    private int maxLoadAttempts = 6;
    private int currentLoadAttempts = 0;

    /**
     * Non-null only during the 14 s wait after the wall is dismissed without a reward. The reward
     * listener checks it to tell whether that wait is running.
     */
    private Timer m_timer;
    private TRPlacement mPlacement;
    /**
     * Handler on the main looper. Timer tasks run on a background thread, so their work is posted
     * here to run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    boolean m_isConfigured;
    boolean m_isInitialized;
    boolean m_isReady;
    /**
     * Holds a reward that has been received but not yet dispatched; the flag below marks one that
     * arrived while the wall was still open. applyReward clears both.
     */
    private int m_tmpRewardAmount;
    private boolean m_tmpRewardGranted;

    private LinearLayout preloaderContainer;
    private ProgressBar preloader;

    private String placementIdentifier;



    @Override
    public String getSdkName()
    {
        return "TapResearch";
    }

    @Override
    public String getSdkId() { return "tapresearch"; }

    @Override
    public String getSdkVersion() { return "2.0.9"; }

    @Override
    protected void initializeSdkImpl()
    {
        // The placement identifier is required. Without it, a configured shared helper or the
        // enabled flag, the offerwall stays unconfigured, and every later fetch or show returns
        // early.
        placementIdentifier = getStringMetadata("co.enhance.offerwall.placement_identifier");


        if (placementIdentifier==null || CommonTapResearch.getInstance()==null || !CommonTapResearch.getInstance().isConfigured() || !getBooleanMetadata("co.enhance.offerwall.enabled"))
        {
            logDebug("not configured");
            return;
        }


        try {

            placementIdentifier = placementIdentifier.trim();
            // The listener is registered before the first fetch so that rewards for this placement
            // reach tapResearchRewardListener.
            CommonTapResearch.getInstance().setOfferwallAdTapResearchRewardListener(tapResearchRewardListener);

            logDebug("configured");
            m_isConfigured = true;

            fetchPlacement();

        } catch (Exception e) {
            logDebug("exception configuring TapResearch: "+e.toString());
            e.printStackTrace();
        } catch (Error e2) {
            logDebug("error configuring TapResearch: "+e2.toString());
            e2.printStackTrace();
        }

    }

    /**
     * Delayed retry: counts the attempt, marks loading as in progress, then after the delay posts
     * fetchPlacement(true) to the UI thread. The true flag lets that call pass the in-progress
     * check that this method has just set up.
     */
    private void fetchPlacement(long delay) {

        if(currentLoadAttempts+1 > maxLoadAttempts)
        {
            logDebug("[Offerwall] Max load attempts reached.");
            return;
        }

        currentLoadAttempts++;

        if (!m_isStateKnown)
        {
            logDebug("[Offerwall] loading in progress...");
            return;
        }

        // Set the state as unknown
        m_isStateKnown = false;

        // Use a timer to fetch the ad on the UI thread, whether or not an activity is in the
        // foreground, so the placement callback always sets m_isStateKnown again
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        fetchPlacement(true);
                    }
                });
            }
        };
        timer.schedule(task, delay);
    }

    private void fetchPlacement()
    {
        fetchPlacement(false);
    }

    /**
     * Requests the placement from TapResearch unless the SDK is unconfigured or already ready.
     * suppressErrors only bypasses the in-progress check, which the scheduled retry needs.
     */
    private void fetchPlacement(boolean suppressErrors)
    {
        if (!m_isConfigured)
        {
            logDebug("[Offerwall] " + getSdkName() + " must be initialized before fetching ad.");
            return;
        }
        if (m_isReady)
        {
            logDebug("[Offerwall] already loaded");
            return;
        }
        if (!suppressErrors && !m_isStateKnown)
        {
            logDebug("[Offerwall] loading in progress...");
            return;
        }

        // Set the state as unknown
        m_isStateKnown = false;


        TapResearch.getInstance().initPlacement(placementIdentifier, new PlacementListener() {
            @Override
            public void onPlacementReady(TRPlacement trPlacement) {

                // A null placement, a placement code of -1 or no available survey wall counts as a
                // failure. Readiness is cleared and the state is marked known so that the delayed
                // retry, queued after 6000 ms, can proceed.
                if(trPlacement==null || trPlacement.getPlacementCode()==-1 || !trPlacement.isSurveyWallAvailable()) {
                    //no surveys are available, or something went wrong when trying to fetch ads

                    logDebug("onSurveyNotAvailable");

                    m_isReady = false;
                    m_isStateKnown = true;
                    onOfferwallUnavailable();
                    fetchPlacement(6000L);

                }
                else {

                    logDebug("onSurveyAvailable");

                    mPlacement = trPlacement;

                    // Success resets the retry budget, so later failures get a fresh six retries.
                    currentLoadAttempts = 0;
                    m_isReady = true;
                    m_isStateKnown = true;
                    onOfferwallReady();
                }


            }
        });
    }



    @Override
    public boolean requiresDataConsent() {
        return CommonTapResearch.getInstance().requiresDataConsent();
    }

    @Override
    public boolean autoConfirmDataConsentOptIn() {
        return CommonTapResearch.getInstance().autoConfirmDataConsentOptIn();
    }

    @Override
    public DataConsent.Type getRecommendedDataConsentType() {
        return CommonTapResearch.getInstance().getRecommendedDataConsentType();
    }

    @Override
    protected void onDataConsentStatusChange(DataConsent.Status oldStatus, DataConsent.Status newStatus) {
    }


    /**
     * Clears the pending flag, dispatches the held amount to the app only when it is positive,
     * then zeroes it, so a second call pays nothing.
     */
    private void applyReward() {

        m_tmpRewardGranted = false;
        if (m_tmpRewardAmount > 0)
        {
            Enhance.dispatchCurrentyGrantedEventToApp(m_tmpRewardAmount);
        }
        m_tmpRewardAmount = 0;

    }


    /**
     * Overlays the foreground activity with a full-screen translucent black layer holding a
     * spinner. Nothing is added when no activity is in the foreground.
     */
    private void addPreloader()
    {
        Activity activity = Enhance.getForegroundActivity();

        if (activity != null) {
            try {

                // Create the sleep/preloader view container
                this.preloaderContainer = new LinearLayout(activity);


                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                this.preloaderContainer.setGravity(Gravity.CENTER);
                this.preloaderContainer.setBackgroundColor(0xaa000000);
                // The empty click listener makes the overlay consume taps, so the UI beneath
                // cannot be used during the wait.
                this.preloaderContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                ProgressBar progressBar = new ProgressBar(activity);
                this.preloader = progressBar;
                this.preloaderContainer.addView(progressBar);

                activity.addContentView(this.preloaderContainer, linearLayoutParams);
            } catch (Exception e) {
                logError("exception in TapResearch", e);
            } catch (Error e2) {
                logError("error in TapResearch", e2);
            }
        }

    }

    /**
     * Detaches the overlay from the parent that addContentView gave it and drops both references.
     * A second call finds the container null and does nothing.
     */
    private void removePreloader() {
        try
        {
            if (this.preloaderContainer != null) {
                ViewGroup platformViewContainer = (ViewGroup) this.preloaderContainer.getParent();
                platformViewContainer.removeView(this.preloaderContainer);
                this.preloaderContainer = null;

                this.preloader = null;
            }
        }
        catch (Exception e) {
            logError("exception in TapResearch: " + e.toString(), e);
        } catch (Error e2) {
            logError("error in TapResearch: " + e2.toString(), e2);
        }

    }





    private RewardListener tapResearchRewardListener = new RewardListener() {
        @Override
        public void onDidReceiveReward(TRReward trReward) {
            // Rewards for other placements that pass through the shared helper are ignored.
            if(trReward == null || !placementIdentifier.equals(trReward.getPlacementIdentifier())) {
                return;
            }
            logDebug("onDidReceiveReward [placementIdentifier: "+trReward.getPlacementIdentifier()+"]");

            // Added to any reward still held, so a reward that came after the 14 s wait is paid
            // with the next one instead of being overwritten.
            m_tmpRewardAmount += trReward.getRewardAmount();

            // If the TapResearch ad wall has dismissed, immediately apply the reward
            if(m_timer != null) {
                // The reward arrived during the 14 s wait. Cancelling the timer stops its
                // completion task, so completion and the next fetch happen only once, here.
                m_timer.cancel();
                m_timer = null;

                applyReward();
                removePreloader();
                onOfferwallCompleted();
                fetchPlacement();
            }
            // Otherwise set a flag saying we've received the reward
            else {
                m_tmpRewardGranted = true;
            }
        }
    };


    @Override
    public boolean showOfferwall()
    {
        return showOfferwall(null);
    }

    @Override
    public boolean showOfferwall(String offerwallZoneId)
    {
        // Showing needs a configured SDK, the ready flag and a placement whose survey wall is
        // still available. Otherwise unavailability is reported and false is returned.
        if (!m_isConfigured || !m_isReady || mPlacement==null || !mPlacement.isSurveyWallAvailable())
        {
            logDebug("not configured");
            onOfferwallUnavailable();
            return false;
        }


        try
        {
            logDebug("show");

            // Readiness is cleared before showing so that the fetch after dismissal is not stopped
            // by the already-loaded check.
            m_isReady = false;
            onOfferwallShowing();

            mPlacement.showSurveyWall(new SurveyListener() {

                @Override
                public void onSurveyWallOpened() {
                    logDebug("onSurveyWallOpened");

                }

                @Override
                public void onSurveyWallDismissed() {
                    logDebug("onSurveyWallDismissed");
                    // A reward received while the wall was open is paid at once, and the wait is
                    // skipped.
                    if(m_tmpRewardGranted) {
                        applyReward();
                        onOfferwallCompleted();
                        fetchPlacement();
                    } else {
                        // Add the preloader, and wait 14 seconds to see if a reward is granted
                        addPreloader();

                        m_timer = new Timer();
                        m_timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Nulling the timer before completing means a reward
                                        // that arrives later is only stored and is paid with
                                        // the next dismissal.
                                        m_timer = null;
                                        removePreloader();
                                        onOfferwallCompleted();
                                        fetchPlacement();
                                    }
                                });
                            }
                        }, 14000);
                    }
                }
            });
            return true;
        } catch (Exception e) {
            logError("exception showing OfferToro ad: "+e.toString(), e);
            onOfferwallUnavailable();
            return false;
        } catch (Error e2) {
            logError("error showing OfferToro ad: "+e2.toString(), e2);
            onOfferwallUnavailable();
            return false;
        }

    }

    @Override
    public void forceHide()
    {

    }

    @Override
    public void activityOnResume(Activity activity) {
        super.activityOnResume(activity);
    }

}
