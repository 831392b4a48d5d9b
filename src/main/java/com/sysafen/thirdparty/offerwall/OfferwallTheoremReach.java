/*
 * Connects the TheoremReach reward center to the offerwall interface through the shared
 * CommonTheoremReach helper. Initialization registers sdkListener with that helper when the
 * offerwall is enabled and the helper is configured. The listener's availability callbacks set or
 * clear readiness, and each reward callback is dispatched to the app at once. Showing requires
 * readiness and an available survey; it tags the helper with the offerwall ad type, applies the
 * optional placement id and opens the reward center, and closing the center reports completion.
 */
package com.sysafen.thirdparty.offerwall;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.OfferwallSdk;
import com.sysafen.thirdparty.common.CommonTheoremReach;

import theoremreach.com.theoremreach.TheoremReach;

public class OfferwallTheoremReach extends OfferwallSdk
{
    boolean m_isConfigured;
    boolean m_isReady;

    private String placementId;

    @Override
    public String getSdkName()
    {
        return "TheoremReach";
    }

    @Override
    public String getSdkId() { return "theoremreach"; }

    @Override
    public String getSdkVersion()
    {
        return "3.3.5";
    }

    @Override
    protected void initializeSdkImpl()
    {
        placementId = getStringMetadata("co.enhance.theoremreach.offerwall.placement_id");
        // An empty placement id is treated as absent, so showOfferwall skips setPlacementId.
        if (placementId!=null && placementId.equals("")) placementId = null;

        if (getBooleanMetadata("co.enhance.theoremreach.offerwall.enabled") && (CommonTheoremReach.getInstance()!=null && CommonTheoremReach.getInstance().isConfigured()))
        {
            try
            {
                logDebug("configured");
                CommonTheoremReach.getInstance().setOfferwallSdkListener(sdkListener);
                m_isConfigured = true;
            }
            catch (Exception e) { e.printStackTrace();}
            catch (Error e2) { e2.printStackTrace();}
        }
        else
            logDebug("rewarded ad not configured");
    }

    @Override
    public boolean requiresDataConsent() {
        return CommonTheoremReach.getInstance().requiresDataConsent();
    }

    @Override
    public boolean autoConfirmDataConsentOptIn() {
        return CommonTheoremReach.getInstance().autoConfirmDataConsentOptIn();
    }

    @Override
    public DataConsent.Type getRecommendedDataConsentType() {
        return CommonTheoremReach.getInstance().getRecommendedDataConsentType();
    }

    @Override
    protected void onDataConsentStatusChange(DataConsent.Status oldStatus, DataConsent.Status newStatus) {
    }

    /**
     * Each reward is dispatched as its own event with the amount as given, without any check on
     * its value.
     */
    private void applyReward(int reward) {
        Enhance.dispatchCurrentyGrantedEventToApp(reward);
    }

    @Override
    public boolean showOfferwall()
    {
        return showOfferwall(null);
    }

    @Override
    public boolean showOfferwall(String offerwallZoneId)
    {
        // Both the listener-driven ready flag and TheoremReach's own survey check must pass.
        if (!m_isConfigured || !m_isReady || !TheoremReach.getInstance().isSurveyAvailable())
        {
            logDebug("not configured");
            onOfferwallUnavailable();
            return false;
        }

        try
        {
            logDebug("show");
            // Readiness stays false until the listener next gets onSurveyAvailable(true), so a
            // second show fails until then.
            m_isReady = false;
            onOfferwallShowing();
            onOfferwallUnavailable();
            m_isReady = false;
            // The ad type is set on the shared helper before the reward center opens.
            CommonTheoremReach.getInstance().setShowingAdType(CommonTheoremReach.AdType.OFFERWALL);
            if (placementId != null) {
                TheoremReach.getInstance().setPlacementId(placementId);
            }
            TheoremReach.getInstance().showRewardCenter();
            return true;
        }
        catch (Exception e) { e.printStackTrace(); onOfferwallUnavailable(); }
        catch (Error e2) { e2.printStackTrace(); onOfferwallUnavailable(); }

        return false;
    }

    @Override
    public void forceHide()
    {

    }

    //sdkListener provides callbacks to the main class
    private CommonTheoremReach.SdkListener sdkListener = new CommonTheoremReach.SdkListener()
    {
        @Override
        public void onSurveyAvailable(boolean available)
        {
            logDebug("onSurveyAvailable [available: " + available + "]");
            // Availability arrives only through this callback, so this is the only place in the
            // class that sets readiness true.
            if (available)
            {
                logDebug("onSurveyAvailable");

                m_isReady = true;
                onOfferwallReady();
            }
            else
            {
                logDebug("onSurveyUnavailable");
                m_isReady = false;
                onOfferwallUnavailable();
            }
        }

        @Override
        public void onRewardCenterClosed()
        {
            logDebug("onRewardCenterClosed");
            // Closing only reports completion; rewards arrive separately through onReward.
            onOfferwallCompleted();
        }

        @Override
        public void onRewardCenterOpened() { logDebug("onRewardCenterOpened"); }

        @Override
        public void onReward(int reward)
        {
            logDebug("onReward [amount: " + reward + "]");
            applyReward(reward);
        }

    };

}
