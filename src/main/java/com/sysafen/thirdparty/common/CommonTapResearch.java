/*
 * Wraps the TapResearch SDK. The constructor only registers the first instance as singleton, and
 * initializeSdkImpl does the setup: it reads the API token from metadata, applies the GDPR consent
 * check, and configures the SDK when consent is opted in. A single SDK reward listener fans each
 * reward out to the separately settable rewarded and offerwall listeners. Those listeners are read
 * at reward time, so they can be set before or after setup. An advertising ID that arrives before
 * setup is stored and applied during it; one arriving after is pushed to the SDK at once.
 */
package com.sysafen.thirdparty.common;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.CommonSdk;
import com.sysafen.enhance.sdks.implementation.OfferwallSdk;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;
import com.tapr.sdk.RewardListener;
import com.tapr.sdk.TRReward;
import com.tapr.sdk.TapResearch;

public class CommonTapResearch extends CommonSdk
{
	public static final String SDK_ID = "tapresearch";
	public static final String SDK_NAME = "TapResearch";
    public static final String SDK_VERSION = "2.0.9";
    
    // singleton

    static CommonTapResearch m_instance;
    public static CommonTapResearch getInstance() { return m_instance; }
    
    // vars
    boolean m_configured;
    boolean m_initialized;
	private String apiToken;
	private RewardListener rewardedAdTapResearchRewardListener;
	private RewardListener offerwallAdTapResearchRewardListener;
	private String advertisingId;

    // constructor
    public CommonTapResearch()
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
		this.apiToken = RewardedAdSdk.getStringMetadata("fgl.tapresearch.api_token");
		
		// Under GDPR without opt-in, this returns before the configuration check, leaving
		// m_configured false.
		if (Enhance.getGdprApplies() && this.isDataConsentOptedIn() == false)
		{
			logDebug("Can't use TapResearch, because user is in EU and data consent is opted-out.");
			return;
		}

		// Proceeds only with a token and at least one of the rewarded or offerwall flags enabled.
		if (this.apiToken == null ||
			(
				RewardedAdSdk.getBooleanMetadata("fgl.tapresearch.rewarded_enable") == false &&
				OfferwallSdk.getBooleanMetadata("co.enhance.offerwall.enabled") == false
			))
		{
			logDebug("not configured");
			return;
		}

		try
		{            
			// Leading and trailing whitespace from the metadata value is removed before the token
			// is handed to configure.
			this.apiToken = this.apiToken.trim();

			logDebug("initialize SDK");

			if (this.isDataConsentOptedIn())
			{
				TapResearch.configure(this.apiToken, Enhance.getForegroundActivity());

				TapResearch.getInstance().setDebugMode(true);

				// Covers the case where advertisingIdObtained ran before setup; otherwise that
				// method sets the ID later.
				if (this.advertisingId != null)
				{
					TapResearch.getInstance().setUniqueUserIdentifier(this.advertisingId);
				}

				TapResearch.getInstance().setRewardListener(new RewardListener()
				{
					@Override
					public void onDidReceiveReward(TRReward tapResearchReward)
					{
						logDebug("onDidReceiveReward [placementIdentifier: " + tapResearchReward.getPlacementIdentifier() + "]");

						// Both listeners receive every reward, and nothing here filters by
						// placement, so each listener sees rewards from either ad type.
						if (rewardedAdTapResearchRewardListener != null)
						{
							rewardedAdTapResearchRewardListener.onDidReceiveReward(tapResearchReward);
						}

						if (offerwallAdTapResearchRewardListener != null)
						{
							offerwallAdTapResearchRewardListener.onDidReceiveReward(tapResearchReward);
						}
					}
				});
			}

			// Reached whether or not the opted-in block ran, so when GDPR does not apply, the SDK
			// counts as configured even without opt-in.
			this.m_configured = true;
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
	
	@Override
	public void advertisingIdObtained(String advertisingId)
	{
		this.advertisingId = advertisingId;

		// Before configuration the ID is only stored, for initializeSdkImpl to apply.
		if (this.m_configured)
		{
			try
			{
				TapResearch.getInstance().setUniqueUserIdentifier(advertisingId);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public String getApiToken() { return this.apiToken; }
	
	public void setRewardedAdTapResearchRewardListener(RewardListener rewardListener)
	{
		this.rewardedAdTapResearchRewardListener = rewardListener;
	}

	public void setOfferwallAdTapResearchRewardListener(RewardListener rewardListener)
	{
		this.offerwallAdTapResearchRewardListener = rewardListener;
	}
	
	@Override
	public boolean isConfigured() { return this.m_configured; }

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
