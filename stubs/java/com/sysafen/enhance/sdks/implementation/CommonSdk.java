// Stand-in for the Enhance host's adapter base: consent state, metadata, logging and the host hooks the adapters override.
package com.sysafen.enhance.sdks.implementation;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonSdk {

    public interface DataConsentObserver {
        void onStatusChanged(DataConsent.Status previousStatus, DataConsent.Status newStatus);
    }

    private DataConsent.Status dataConsentStatus = DataConsent.Status.UNKNOWN;
    private DataConsent.Type dataConsentGivenType;
    private final List<DataConsentObserver> dataConsentObservers = new ArrayList<>();

    public abstract String getSdkId();
    public abstract String getSdkName();
    public abstract String getSdkVersion();

    /** The host starts each adapter through this, the common one before its ad types. */
    public void initializeSdk() {
        initializeSdkImpl();
    }

    protected void initializeSdkImpl() {
    }

    public boolean isConfigured() {
        return false;
    }

    public boolean requiresDataConsent() {
        return false;
    }

    public boolean autoConfirmDataConsentOptIn() {
        return false;
    }

    public DataConsent.Type getRecommendedDataConsentType() {
        return DataConsent.Type.API;
    }

    public DataConsent.Status getDataConsentStatus() {
        return dataConsentStatus;
    }

    public DataConsent.Type getDataConsentGivenType() {
        return dataConsentGivenType;
    }

    public boolean isDataConsentOptedIn() {
        return getDataConsentStatus() == DataConsent.Status.OPTED_IN;
    }

    /** The host records the user's answer and how it was given. */
    public void setDataConsent(DataConsent.Status status, DataConsent.Type type) {
        dataConsentGivenType = type;
        setDataConsentStatus(status);
    }

    public void setDataConsentStatus(DataConsent.Status status) {
        DataConsent.Status oldStatus = dataConsentStatus;
        dataConsentStatus = status;
        if (oldStatus != status) {
            onDataConsentStatusChange(oldStatus, status);
        }
    }

    protected void onDataConsentStatusChange(DataConsent.Status oldStatus, DataConsent.Status newStatus) {
    }

    public void addDataConsentObserver(DataConsentObserver observer) {
        dataConsentObservers.add(observer);
    }

    protected void dataConsentChangedToObservers(DataConsent.Status oldStatus, DataConsent.Status newStatus) {
        for (DataConsentObserver observer : new ArrayList<>(dataConsentObservers)) {
            observer.onStatusChanged(oldStatus, newStatus);
        }
    }

    /** The SDK's own consent dialog is gone; the host goes on with its consent flow. */
    public void onSdkDialogDataConsentClose() {
        reportToHost("consent dialog closed");
    }

    public void advertisingIdObtained(String advertisingId) {
    }

    public void networkIsConnected() {
    }

    public void forceHide() {
    }

    public void activityOnCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void activityOnStart(Activity activity) {
    }

    public void activityOnRestart(Activity activity) {
    }

    public void activityOnResume(Activity activity) {
    }

    public void activityOnPause(Activity activity) {
    }

    public void activityOnStop(Activity activity) {
    }

    public void activityOnDestroy(Activity activity) {
    }

    public void activityOnBackPressed(Activity activity) {
    }

    public static String getStringMetadata(String key) {
        return Enhance.getStringMetadata(key);
    }

    public static boolean getBooleanMetadata(String key) {
        return Enhance.getBooleanMetadata(key);
    }

    protected void reportToHost(String event) {
        Enhance.event(getSdkId() + " " + event);
    }

    protected void logDebug(String message) {
        Log.d("Enhance", "[" + getSdkName() + "] " + message);
    }

    protected void logError(String message) {
        Log.e("Enhance", "[" + getSdkName() + "] " + message);
    }

    protected void logError(String message, Throwable throwable) {
        Log.e("Enhance", "[" + getSdkName() + "] " + message, throwable);
    }
}
