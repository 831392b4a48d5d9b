/*
 * Wraps the TheoremReach survey SDK for both rewarded and offerwall use. The constructor only
 * registers the first instance as singleton. initializeSdkImpl checks the API level, GDPR consent
 * and metadata, then initialises the SDK with the stored advertising ID and attaches listeners.
 * Survey availability goes to both registered SdkListeners, while reward-centre open, close and
 * reward events go to just one, chosen by the showingAdType that callers set. Activity resume and
 * pause are forwarded to the SDK, and an advertising ID obtained after setup is passed on as the
 * user ID.
 */
package com.sysafen.thirdparty.common;

import android.app.Activity;
import android.os.Build;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.CommonSdk;
import com.sysafen.enhance.sdks.implementation.OfferwallSdk;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;

import theoremreach.com.theoremreach.TheoremReach;
import theoremreach.com.theoremreach.TheoremReachMomentListener;
import theoremreach.com.theoremreach.TheoremReachRewardListener;
import theoremreach.com.theoremreach.TheoremReachSurveyAvailableListener;
import theoremreach.com.theoremreach.TheoremReachSurveyListener;

public class CommonTheoremReach extends CommonSdk
{
	public static final String SDK_ID = "theoremreach";
	public static final String SDK_NAME = "TheoremReach";
    public static final String SDK_VERSION = "3.3.5";
    
    /**
     * Tells the SDK callbacks which of the two SdkListeners owns the survey currently shown.
     */
    public enum AdType
    {
        REWARDED,
        OFFERWALL
    }
    
    /**
     * Callback surface that the rewarded and offerwall integrations implement. Each is registered
     * through its own setter and receives events translated from the SDK listeners.
     */
    public interface SdkListener
	{
		void onReward(int amount);
		void onSurveyAvailable(boolean availability);
		void onRewardCenterClosed();
		void onRewardCenterOpened();
	}
	
    // singleton

    static CommonTheoremReach m_instance;
    public static CommonTheoremReach getInstance() { return m_instance; }
    
    // vars
    boolean m_configured;
    boolean m_initialized;
	private String apiKey;
	private AdType showingAdType;
	private SdkListener rewardedSdkListener;
	private SdkListener offerwallSdkListener;
	private String advertisingId;

    // constructor
    public CommonTheoremReach()
    {
        if (m_instance == null)
        {
            m_instance = this;
        }
    }

	// implement

	@Override
	protected void initializeSdkImpl()
	{
		// Checked before anything else, so below API 15 the key is never read and getApiKey
		// returns null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			this.logError("TheoremReach requires at least Android API v15 to work. Currently Android API is: " + Build.VERSION.SDK_INT);
			return;
		}

		this.apiKey = RewardedAdSdk.getStringMetadata("fgl.theoremreach.api_key");
		
		// Under GDPR without opt-in, setup stops here and m_configured stays false.
		if (Enhance.getGdprApplies() && this.isDataConsentOptedIn() == false)
		{
			logDebug("Can't use TheoremReach, because user is in EU and data consent is opted-out.");
			return;
		}

		// Needs a key and at least one of the rewarded or offerwall flags.
		if (this.apiKey == null ||
			(
				RewardedAdSdk.getBooleanMetadata("fgl.theoremreach.rewarded.enabled") == false &&
				OfferwallSdk.getBooleanMetadata("co.enhance.theoremreach.offerwall.enabled") == false
			))
		{
			logDebug("not configured");
			return;
		}

		try
		{
			logDebug("initialize SDK");

			if (this.isDataConsentOptedIn())
			{
				// advertisingId is null here if advertisingIdObtained has not run yet. A later ID
				// reaches the SDK through setUserId.
				TheoremReach.initWithApiKeyAndUserIdAndActivityContext(
						this.apiKey, 
						this.advertisingId,
						Enhance.getForegroundActivity());				

				TheoremReach.getInstance().setTheoremReachSurveyAvailableListener(new TheoremReachSurveyAvailableListener()
				{
					@Override
					public void theoremreachSurveyAvailable(boolean availability)
					{
						logDebug("theoremreachSurveyAvailable [available: " + availability + "]");
						
						// Availability is sent to both listeners regardless of showingAdType.
						if (rewardedSdkListener != null)
						{
							rewardedSdkListener.onSurveyAvailable(availability);
						}

						if (offerwallSdkListener != null)
						{
							offerwallSdkListener.onSurveyAvailable(availability);
						}
					}
				});

				TheoremReach.getInstance().setTheoremReachSurveyListener(new TheoremReachSurveyListener()
				{
					@Override
					public void onRewardCenterClosed()
					{
						logDebug("onRewardCenterClosed");
						
						// Routes to one listener only. With showingAdType OFFERWALL and both
						// listeners set, the first test fails on the type and the offerwall
						// listener gets the event; with showingAdType null, the event is dropped.
						if (rewardedSdkListener != null && showingAdType == AdType.REWARDED)
						{
							rewardedSdkListener.onRewardCenterClosed();
						}
						else
						if (offerwallSdkListener != null && showingAdType == AdType.OFFERWALL)
						{
							offerwallSdkListener.onRewardCenterClosed();
						}
					}

					@Override
					public void onRewardCenterOpened()
					{
						logDebug("onRewardCenterOpened");
					
						if (rewardedSdkListener != null && showingAdType == AdType.REWARDED)
						{
							rewardedSdkListener.onRewardCenterOpened();
						}
						else
						if (offerwallSdkListener != null && showingAdType == AdType.OFFERWALL)
						{
							offerwallSdkListener.onRewardCenterOpened();
						}
					}
				});

				TheoremReach.getInstance().setTheoremReachRewardListener(new TheoremReachRewardListener()
				{
					@Override
					public void onReward(int amount)
					{
						logDebug("onReward [amount: " + amount + "]");
						
						// Same routing as the reward-centre events, so the reward amount is
						// delivered to at most one listener.
						if (rewardedSdkListener != null && showingAdType == AdType.REWARDED)
						{
							rewardedSdkListener.onReward(amount);
						}
						else
						if (offerwallSdkListener != null && showingAdType == AdType.OFFERWALL)
						{
							offerwallSdkListener.onReward(amount);
						}
					}
				});

				// Moment-survey events are only logged and are not forwarded to either listener.
				TheoremReach.getInstance().setTheoremReachMomentListener(new TheoremReachMomentListener()
				{
					public void onMomentSurveyOpened()
					{
						logDebug("onMomentSurveyOpened");
					}

					public void onMomentSurveyClosed()
					{
						logDebug("onMomentSurveyClosed");
					}

					public void onMomentSurveyReceived(int amount)
					{
						logDebug("onMomentSurveyReceived [amount: " + amount + "]");
					}

					public void onMomentSurveyCompleted()
					{
						logDebug("onMomentSurveyCompleted");
					}

					public void onMomentSurveyNotEligible()
					{
						logDebug("onMomentSurveyNotEligible");
					}
				});

				// Called once here with the activity in front at setup time; activityOnResume
				// forwards later resumes.
				TheoremReach.getInstance().onResume(Enhance.getForegroundActivity());

				// Set only inside the opted-in block, so when GDPR does not apply but consent is
				// not opted in, the integration stays unconfigured.
				this.m_configured = true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Error e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDataConsentStatusChange(DataConsent.Status previousStatus, DataConsent.Status newStatus)
	{
		try
		{
			DataConsent.Status optedInStatus = DataConsent.Status.OPTED_IN;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Error e)
		{
			e.printStackTrace();
		}
	}
	
	// Properties

	@Override
	public boolean autoConfirmDataConsentOptIn()
	{
		return true;
	}

	@Override
	public DataConsent.Type getRecommendedDataConsentType()
	{
		return DataConsent.Type.API;
	}
	
	/**
	 * Forwards lifecycle events to the SDK even when it was never initialised; the try blocks
	 * here and in activityOnPause absorb the resulting failures.
	 */
	@Override
	public void activityOnResume(Activity activity)
    {
        super.activityOnResume(activity);
		
		try
		{
			TheoremReach.getInstance().onResume(activity);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Error e)
		{
			e.printStackTrace();
		}
    }

    @Override
    public void activityOnPause(Activity activity)
    {
        super.activityOnPause(activity);

		try
		{
			TheoremReach.getInstance().onPause();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Error e)
		{
			e.printStackTrace();
		}
    }
	
	@Override
	public void advertisingIdObtained(String advertisingId)
	{
		this.advertisingId = advertisingId;

		// Before configuration the ID is only stored, and initializeSdkImpl passes it to the SDK
		// at init.
		if (this.m_configured)
		{
			try
			{
				TheoremReach.getInstance().setUserId(advertisingId);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public String getApiKey() { return this.apiKey; }
	
	@Override
	public boolean isConfigured() { return this.m_configured; }
    
	/**
	 * Must be set before a survey is shown, because reward and reward-centre callbacks read it
	 * when they fire to pick a listener.
	 */
	public void setShowingAdType(AdType showingAdType)
	{
		this.showingAdType = showingAdType;
	}
	public void setRewardedSdkListener(SdkListener sdkListener)
	{
		this.rewardedSdkListener = sdkListener;
	}

	public void setOfferwallSdkListener(SdkListener sdkListener)
	{
		this.offerwallSdkListener = sdkListener;
	}

	// Overrides to implement

	@Override
	public boolean requiresDataConsent() { return true; }

	// Properties

	@Override
    public String getSdkId() { return SDK_ID; }
	@Override
	public String getSdkName() { return SDK_NAME; }
	@Override
    public String getSdkVersion() { return SDK_VERSION; }
}
