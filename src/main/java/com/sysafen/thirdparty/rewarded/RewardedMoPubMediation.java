/*
 * Extends the MoPub rewarded adapter for mediation, taking its shared state from
 * CommonMoPubMediation and, before each load, passing a non-personalized-ads flag to the AdMob
 * mediation settings classes.
 */
package com.sysafen.thirdparty.rewarded;

import android.os.Bundle;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;
import com.sysafen.thirdparty.common.CommonMoPub;
import com.sysafen.thirdparty.common.CommonMoPubMediation;

import java.lang.reflect.Method;

public class RewardedMoPubMediation extends RewardedMoPub {
	@Override
	protected void configureMediationSettings() {
		super.configureMediationSettings();

		boolean gdprApplies = Enhance.getGdprApplies();
		boolean isAdConsentGiven = isDataConsentOptedIn() && getDataConsentGivenType() == DataConsent.Type.API;
		// Consent given through the API yields "0"; otherwise "1" if GDPR applies, else "0".
		String consent = isAdConsentGiven ? "0" : (gdprApplies ? "1" : "0");

		Bundle consentBundle = new Bundle();
		consentBundle.putString("npa", consent);

		String[] classNames = new String[] {
				"com.mopub.mobileads.enhance.CustomAdMobRewardedVideo$GooglePlayServicesMediationSettings",
				"com.mopub.mobileads.GooglePlayServicesRewardedVideo$GooglePlayServicesMediationSettings"
		};

		// Each class is tried in turn; a missing class or method throws and is ignored, so the
		// bundle reaches whichever adapter is present.
		for (String className : classNames) {
			try {
				// the mediation adapter may be absent, so it is looked up by name
				Class<?> settingsClass = Class.forName(className);
				Object settings = settingsClass.newInstance();
				Method setNpaBundleMethod = settingsClass.getDeclaredMethod("setNpaBundle", Bundle.class);
				setNpaBundleMethod.invoke(settings, consentBundle);
			} catch (Exception | java.lang.Error ignored) {
			}
		}
	}

	@Override
	protected CommonMoPub getCommonInstance() {
		return CommonMoPubMediation.getInstance();
	}

	@Override
	public String getSdkId() {
		return "mopub_mediation";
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
