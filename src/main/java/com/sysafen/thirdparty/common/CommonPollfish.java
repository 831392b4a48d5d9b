/*
 * Reads Pollfish settings from app metadata in the constructor of the first instance and exposes
 * them through getters and the static singleton. The constructor decides whether the integration
 * is configured and which ad type is active. initPollfish later applies the stored test-mode flag
 * to a caller-supplied builder and calls PollFish.initWith on the foreground activity, but only if
 * the singleton was configured. runPollfishEventOnUiThread lets callers post SDK work onto the UI
 * thread of whichever activity is in front.
 */
package com.sysafen.thirdparty.common;

import android.app.Activity;
import android.os.Build;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.CommonSdk;
import com.sysafen.enhance.sdks.implementation.OfferwallSdk;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;
import com.pollfish.main.PollFish;

public class CommonPollfish extends CommonSdk
{
	public static final String SDK_ID = "pollfish";
	public static final String SDK_NAME = "Pollfish";
    public static final String SDK_VERSION = "5.1.0";
    
    public enum PollfishAdType
    {
        REWARDED,
        OFFERWALL
    }
    
    // singleton

    private static CommonPollfish m_instance;
    public static CommonPollfish getInstance() { return m_instance; }
    
    // vars
    private boolean m_configured;
    private String apiKey;
    private boolean testMode;
    private PollfishAdType activePollfishAdType;
    
    // constructor
    public CommonPollfish()
    {
        // Only the first instance reads metadata. Any later instance keeps default fields, so its
        // isConfigured stays false, and initPollfish consults the singleton rather than this
        // object.
        if (m_instance == null)
        {
            m_instance = this;
   
            // Returns before the flag is set, so on devices below API 16 the integration stays
            // unconfigured.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
				logDebug("Pollfish requires at least Android API v16, but device has API v" + Build.VERSION.SDK_INT);
                return;
            }

            apiKey = Enhance.getStringMetadata("co.enhance.pollfish.api_key");
            testMode = RewardedAdSdk.getBooleanMetadata("co.enhance.pollfish.test_mode");
       
            // Requires a key plus at least one enabled ad type. With the key missing, nothing is
            // configured even if both flags are on.
            if (apiKey != null &&
              (RewardedAdSdk.getBooleanMetadata("co.enhance.pollfish.rewarded.enabled") ||
               OfferwallSdk.getBooleanMetadata("co.enhance.pollfish.offerwall.enabled")))
            {           
                // Rewarded wins when both flags are on. For example, rewarded=true with
                // offerwall=true gives REWARDED, while rewarded=false with offerwall=true gives
                // OFFERWALL.
                if (RewardedAdSdk.getBooleanMetadata("co.enhance.pollfish.rewarded.enabled"))
				   activePollfishAdType = PollfishAdType.REWARDED;
                else if (OfferwallSdk.getBooleanMetadata("co.enhance.pollfish.offerwall.enabled"))
				   activePollfishAdType = PollfishAdType.OFFERWALL;

				try
				{
					logDebug("initialize SDK");

					m_configured = true;
				}
				catch(Exception e)
				{
					logError("exception in Pollfish: " + e.toString(), e);
				}
				catch(Error e)
				{
					logError("error in Pollfish: " + e.toString(), e);
				}
            }
            else
            {
				logDebug("not configured");
            }
        }
    }

    // override to implement

    public boolean requiresDataConsent() { return false; }
    
    // properties

    public String getApiKey() { return apiKey; }
    public boolean isTestMode() { return testMode; }
    public PollfishAdType getActivePollfishAdType() { return activePollfishAdType; }
    public boolean isConfigured() { return m_configured; }

    // CommonSdk overrides

    public String getSdkId() { return SDK_ID; }
	public String getSdkName() { return SDK_NAME; }
    public String getSdkVersion() { return SDK_VERSION; }
    public void    activityOnResume(Activity activity) { super.activityOnResume(activity); }
    public void    activityOnPause(Activity activity) { super.activityOnPause(activity); }
    
    public void initPollfish(PollFish.ParamsBuilder builder)
    {
        // Checks the singleton's flag, so calling this on a second instance still depends on the
        // first instance's configuration.
        if (getInstance().isConfigured())
        {
			try
			{
				// releaseMode is the inverse of the test_mode metadata: test mode true sends
				// releaseMode(false).
				builder.indicatorPadding(5).rewardMode(true).
						releaseMode(!testMode).build();

				PollFish.initWith(Enhance.getForegroundActivity(), builder);
			}
			catch (Exception e)
			{
				// Failures are only printed, so a caller cannot tell whether initWith ran.
				e.printStackTrace();
			}
			catch(Error e)
			{
				e.printStackTrace();
			}
        }
    }
    
    public void runPollfishEventOnUiThread(Runnable pollfishEventRunnable)
    {
        Activity foregroundActivity = Enhance.getForegroundActivity();
        
		// With no activity in front, the runnable is dropped without logging or retry.
		if (foregroundActivity != null)
		{
			try
			{
				foregroundActivity.runOnUiThread(pollfishEventRunnable);
			}
			catch (Exception e)
			{
				logError("exception Pollfish " + e.toString(), e);
			}
			catch(Error e)
			{
				logError("error Pollfish " + e.toString(), e);
			}
		}
    }
}
