/*
 * Runs the MoPub interstitial through the CommonMoPubMediation instance. Before each load, it
 * hands an "npa" Bundle, by reflection, to whichever Google Play Services mediation settings
 * classes are present.
 */
package com.sysafen.thirdparty.interstitial;

import android.os.Bundle;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;
import com.sysafen.thirdparty.common.CommonMoPub;
import com.sysafen.thirdparty.common.CommonMoPubMediation;
import com.mopub.mobileads.MoPubInterstitial;

import java.lang.reflect.Method;

public class InterstitialMoPubMediation extends InterstitialMoPub {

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

    @Override
    protected void initializeSdkImpl() {
        super.initializeSdkImpl();
    }

    @Override
    protected void configureMediationSettings(MoPubInterstitial mPubInterstitial) {

        super.configureMediationSettings(mPubInterstitial);

        // The value is "1" when GDPR applies and "0" otherwise, overridden to "0" if consent was
        // opted in with type API. For example, GDPR applying with no API consent gives "1".
        String npaString = Enhance.getGdprApplies() ? "1" : "0";
        if (isDataConsentOptedIn() && getDataConsentGivenType() == DataConsent.Type.API){
            npaString = "0";
        }

        Bundle extras = new Bundle();
        extras.putString("npa", npaString);
        final String[] settingsClasses = {
                "com.mopub.mobileads.enhance.CustomAdMobInterstitial$GooglePlayServicesMediationSettings",
                "com.mopub.mobileads.GooglePlayServicesInterstitial$GooglePlayServicesMediationSettings"
        };
        // Each class name is tried separately. A missing class or method throws and is ignored, so
        // either, both or neither settings class may receive the bundle.
        for (String classString : settingsClasses) {
            try {
                Class<?> settingsClass = Class.forName(classString);
                Object googlePlayServicesSettings = settingsClass.newInstance();
                Method setNpaBundleMethod = settingsClass.getDeclaredMethod("setNpaBundle", Bundle.class);
                setNpaBundleMethod.invoke(googlePlayServicesSettings, extras);
            } catch (Exception | Error ignored) {
            }
        }
    }

    @Override
    protected CommonMoPub getCommonInstance() {
        return CommonMoPubMediation.getInstance();
    }
}
