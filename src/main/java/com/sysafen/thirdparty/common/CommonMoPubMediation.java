/*
 * Extends the MoPub integration for mediation. Before MoPub's configuration is built, it passes an
 * npa setting to the Google Play Services adapter. It forwards each activity lifecycle event to
 * MoPub, logging and swallowing any Exception or Error that MoPub throws. It keeps its own static
 * instance and reports its own SDK id while reusing the base name and version. The advertising id
 * handed over by the framework is stored for getAdverstisingId.
 */
package com.sysafen.thirdparty.common;

import android.app.Activity;
import android.os.Bundle;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;

import fgl.android.support.annotation.Nullable;

import java.util.HashMap;

public class CommonMoPubMediation extends CommonMoPub {

    /////

    public static final String SDK_NAME = CommonMoPub.SDK_NAME;
    public static final String SDK_VERSION = CommonMoPub.SDK_VERSION;
    /**
     * A distinct id keeps this SDK apart from plain MoPub, while the name and version stay shared.
     */
    public static final String SDK_ID = "mopub_mediation";

    /////

    private static CommonMoPubMediation m_instance;

    /**
     * Null until advertisingIdObtained is called.
     */
    private String m_advertisingId;

    /////

    @Override
    protected void initializeSdkImpl() {
        // Adds nothing of its own; the base setup calls the includeMoPubSdkConfiguration override
        // below before building the configuration.
        super.initializeSdkImpl();
    }

    /////

    @Override
    protected void includeMoPubSdkConfiguration(SdkConfiguration.Builder sdkConfigurationBuilder) {

        HashMap<String, String> medationSdkConfig = new HashMap<>();

        // npa is "1" when GDPR applies, else "0"; an opt-in given through the API overrides it to
        // "0". Example: GDPR applies with no API opt-in gives "1"; GDPR applies with an API opt-in
        // gives "0".
        String npaValue = Enhance.getGdprApplies() ? "1" : "0";

        if (isDataConsentOptedIn() && (getDataConsentGivenType() == DataConsent.Type.API)) {
            npaValue = "0";
        }

        // The Google Play Services adapter reads npa from its mediated network configuration.
        medationSdkConfig.put("npa", npaValue);
        sdkConfigurationBuilder.withMediatedNetworkConfiguration("com.mopub.mobileads.GooglePlayServicesAdapterConfiguration", medationSdkConfig);
    }

    /////

    @Override
    public void advertisingIdObtained(String advertisingId) {
        super.advertisingIdObtained(advertisingId);

        m_advertisingId = advertisingId;
    }

    /////

    @Override
    public void activityOnCreate(Activity activity, @Nullable Bundle savedInstanceState) {
        // For create, start, restart, stop and back press, the framework runs first and MoPub
        // after; for destroy, pause and resume, MoPub runs first.
        super.activityOnCreate(activity, savedInstanceState);

        try {
            MoPub.onCreate(activity);
        } catch (Exception e) {
            logError("exception in MoPub", e);
        } catch (Error e) {
            logError("error in MoPub", e);
        }
    }

    @Override
    public void activityOnDestroy(Activity activity) {

        logDebug("onDestroy");

        try {
            MoPub.onDestroy(activity);
        } catch (Exception e) {
            logError("exception in MoPub", e);
        } catch (Error e) {
            logError("error in MoPub", e);
        }

        super.activityOnDestroy(activity);
    }

    @Override
    public void activityOnPause(Activity activity) {

        logDebug("onPause");

        try {
            MoPub.onPause(activity);
        } catch (Exception e) {
            logError("exception in MoPub", e);
        } catch (Error e) {
            logError("error in MoPub", e);
        }

        super.activityOnPause(activity);
    }

    @Override
    public void activityOnResume(Activity activity) {

        logDebug("onResume");

        try {
            MoPub.onResume(activity);
        } catch (Exception e) {
            logError("exception in MoPub", e);
        } catch (Error e) {
            logError("error in MoPub", e);
        }

        super.activityOnResume(activity);
    }

    @Override
    public void activityOnStart(Activity activity) {

        super.activityOnStart(activity);

        try {
            MoPub.onStart(activity);
        } catch (Exception e) {
            logError("exception in MoPub", e);
        } catch (Error e) {
            logError("error in MoPub", e);
        }
    }

    @Override
    public void activityOnRestart(Activity activity) {

        super.activityOnRestart(activity);

        try {
            MoPub.onRestart(activity);
        } catch (Exception e) {
            logError("exception in MoPub", e);
        } catch (Error e) {
            logError("error in MoPub", e);
        }
    }

    @Override
    public void activityOnStop(Activity activity) {

        super.activityOnStop(activity);

        try {
            MoPub.onStop(activity);
        } catch (Exception e) {
            logError("exception in MoPub", e);
        } catch (Error e) {
            logError("error in MoPub", e);
        }
    }

    @Override
    public void activityOnBackPressed(Activity activity) {

        super.activityOnBackPressed(activity);

        try {
            MoPub.onBackPressed(activity);
        } catch (Exception e) {
            logError("exception in MoPub", e);
        } catch (Error e) {
            logError("error in MoPub", e);
        }
    }

    /////

    @Override
    protected void setCommonInstance(CommonMoPub thiz) {
        // Called from the inherited constructor with this; storing here leaves CommonMoPub's
        // static instance unset.
        m_instance = (CommonMoPubMediation)thiz;
    }

    @Override
    protected CommonMoPub getCommonInstance() {
        return m_instance;
    }

    /////

    public static CommonMoPubMediation getInstance() { return m_instance; }

    public String getAdverstisingId() { return m_advertisingId; }

    /////

    @Override
    public String getSdkId() {
        return SDK_ID;
    }

    @Override
    public String getSdkName() {
        return SDK_NAME;
    }

    @Override
    public String getSdkVersion() {
        return SDK_VERSION;
    }
}
