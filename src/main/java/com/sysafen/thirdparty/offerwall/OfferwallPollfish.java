/*
 * Exposes Pollfish surveys as an offerwall. The constructor marks the wrapper configured only when
 * metadata enables it, the common Pollfish instance is configured with an API key, and offerwall
 * is the active Pollfish ad type. Every activity resume clears readiness and re-initializes
 * Pollfish through fetchAd, using a params builder that registers the listener fields below. Those
 * listeners set m_isReady and forward ready, unavailable, completed and reward events through
 * runPollfishEventOnUiThread. Showing needs configuration, readiness and
 * PollFish.isPollfishPresent().
 */
package com.sysafen.thirdparty.offerwall;

import android.app.Activity;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.OfferwallSdk;
import com.sysafen.thirdparty.common.CommonPollfish;
import com.pollfish.classes.SurveyInfo;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishCompletedSurveyListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishReceivedSurveyListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.interfaces.PollfishUserRejectedSurveyListener;
import com.pollfish.main.PollFish;

public class OfferwallPollfish extends OfferwallSdk {

    /**
     * Set only in the constructor. While it is false, showing fails and fetchAd and
     * activityOnResume do nothing.
     */
    boolean m_isConfigured;
    /**
     * Set by a received survey and cleared on show, resume, no-survey and not-eligible events;
     * showing requires it.
     */
    boolean m_isReady;

    @Override
    public String getSdkId() {
        return "pollfish";
    }

    @Override
    public String getSdkName() {
        return "Pollfish";
    }

    @Override
    public String getSdkVersion() {
        return "5.1.0";
    }

    @Override
    public boolean requiresDataConsent() {
        return CommonPollfish.getInstance().requiresDataConsent();
    }

    public OfferwallPollfish() {

        if (!getBooleanMetadata("co.enhance.pollfish.offerwall.enabled") || CommonPollfish.getInstance() == null || !CommonPollfish.getInstance().isConfigured() || CommonPollfish.getInstance().getApiKey() == null) {

            logDebug("offerwall not configured");

        } else {
            try {
                // When another Pollfish ad type is active, the return comes before m_isConfigured
                // is set, so this wrapper stays inert.
                if (CommonPollfish.getInstance().getActivePollfishAdType() != CommonPollfish.PollfishAdType.OFFERWALL) {
                    logDebug("Can't initialize Pollfish OFFERWALL, because current active type is " + CommonPollfish.getInstance().getActivePollfishAdType());
                    return;
                }

                logDebug("configured");
                m_isConfigured = true;

            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean showOfferwall() {
        return showOfferwall(null);
    }

    @Override
    public boolean showOfferwall(String extraData) {

        boolean isShowed = false;

        // If any of the three checks fails, only unavailability is reported and false is returned.
        if (m_isConfigured && m_isReady && PollFish.isPollfishPresent()) {
            try {
                logDebug("show");
                // Readiness is dropped before PollFish.show, so a second call fails until a new
                // survey is received; unavailability is reported alongside showing for the same
                // reason.
                m_isReady = false;
                onOfferwallShowing();
                onOfferwallUnavailable();
                PollFish.show();
                isShowed = true;
            } catch (Exception e) {
                e.printStackTrace();
                onOfferwallUnavailable();
            } catch (Error e) {
                e.printStackTrace();
                onOfferwallUnavailable();
            }
        } else {
            logDebug("not configured");
            onOfferwallUnavailable();
        }
        return isShowed;
    }

    @Override
    public void activityOnResume(Activity activity) {
        super.activityOnResume(activity);

        if (!m_isConfigured) {
            return;
        }
        // Each resume starts fresh: only onPollfishSurveyReceived after the re-initialization
        // below restores readiness.
        m_isReady = false;
        fetchAd();
    }

    private void fetchAd() {
        if (!m_isConfigured) {
            return;
        }
        // Builds a new params builder, in offerwall mode and carrying the listener fields, on
        // every call.
        CommonPollfish.getInstance().initPollfish(getPollfishParamsBuilder());
    }

    private PollFish.ParamsBuilder getPollfishParamsBuilder() {
        return new PollFish.ParamsBuilder(CommonPollfish.getInstance().getApiKey())
                .pollfishClosedListener(pollfishClosedListener)
                .pollfishOpenedListener(pollfishOpenedListener)
                .pollfishCompletedSurveyListener(pollfishCompletedSurveyListener)
                .pollfishSurveyNotAvailableListener(pollfishSurveyNotAvailableListener)
                .pollfishUserNotEligibleListener(pollfishUserNotEligibleListener)
                .pollfishReceivedSurveyListener(pollfishReceivedSurveyListener)
                .pollfishUserRejectedSurveyListener(pollfishUserRejectedSurveyListener)
                .offerWallMode(true);
    }

    /**
     * The listener fields are set by field initializers, which run before the constructor body, so
     * they already exist whenever getPollfishParamsBuilder runs.
     */
    private PollfishUserRejectedSurveyListener pollfishUserRejectedSurveyListener = new PollfishUserRejectedSurveyListener() {
        @Override
        public void onUserRejectedSurvey() {
            logDebug("onUserRejectedSurvey");
        }
    };

    private PollfishClosedListener pollfishClosedListener = new PollfishClosedListener() {
        @Override
        public void onPollfishClosed() {
            logDebug("onPollfishClosed");
            // Closing reports completion and then re-initializes at once to request the next
            // survey.
            CommonPollfish.getInstance().runPollfishEventOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        onOfferwallCompleted();
                        fetchAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    private PollfishOpenedListener pollfishOpenedListener = new PollfishOpenedListener() {
        @Override
        public void onPollfishOpened() {
            logDebug("onPollfishOpened");
        }
    };

    private PollfishCompletedSurveyListener pollfishCompletedSurveyListener = new PollfishCompletedSurveyListener() {
        @Override
        public void onPollfishSurveyCompleted(final SurveyInfo surveyInfo) {
            logDebug("onPollfishSurveyCompleted");
            // Only positive rewards reach the app. For example, a reward value of 0 dispatches
            // nothing, while 50 dispatches 50 through Enhance.
            if (surveyInfo.getRewardValue() > 0) {
                CommonPollfish.getInstance().runPollfishEventOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Enhance.dispatchCurrentyGrantedEventToApp(surveyInfo.getRewardValue());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    private PollfishSurveyNotAvailableListener pollfishSurveyNotAvailableListener = new PollfishSurveyNotAvailableListener() {
        @Override
        public void onPollfishSurveyNotAvailable() {
            logDebug("onPollfishSurveyNotAvailable");
            // m_isReady changes at once in the callback, while the wrapper event goes through
            // runPollfishEventOnUiThread.
            m_isReady = false;
            CommonPollfish.getInstance().runPollfishEventOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        onOfferwallUnavailable();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    private PollfishReceivedSurveyListener pollfishReceivedSurveyListener = new PollfishReceivedSurveyListener() {
        @Override
        public void onPollfishSurveyReceived(SurveyInfo surveyInfo) {
            logDebug("onPollfishSurveyReceived");
            // Makes the offerwall showable; onOfferwallReady follows through
            // runPollfishEventOnUiThread.
            m_isReady = true;
            CommonPollfish.getInstance().runPollfishEventOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        onOfferwallReady();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    private PollfishUserNotEligibleListener pollfishUserNotEligibleListener = new PollfishUserNotEligibleListener() {
        @Override
        public void onUserNotEligible() {
            logDebug("onUserNotEligible");
            // Handled like a missing survey: readiness is cleared and unavailability reported.
            m_isReady = false;
            CommonPollfish.getInstance().runPollfishEventOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        onOfferwallUnavailable();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    @Override
    public void forceHide() {
    }
}
