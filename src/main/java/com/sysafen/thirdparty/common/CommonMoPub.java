/*
 * Wires the MoPub ads SDK into the common SDK framework. initializeSdkImpl picks an ad unit id
 * from manifest metadata and starts MoPub. It then keeps the framework's data-consent status and
 * MoPub's PersonalInfoManager in step in both directions, forwards impression-level revenue data
 * as a logEvent intent, and records whether the device is a tablet. Ad-type classes register
 * SdkInitializationListener callbacks through the setters; these are called on the main thread 200
 * ms after MoPub finishes initializing. ReloadAdScheduler is a standalone helper that re-runs ad
 * loads on the main thread with growing delays, up to a maximum count.
 */
package com.sysafen.thirdparty.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.CommonSdk;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.enhance.sdks.implementation.OverlayAdSdk;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;

import fgl.android.support.annotation.NonNull;
import fgl.android.support.annotation.Nullable;

import org.json.JSONObject;

public class CommonMoPub extends CommonSdk {

    /////

    public static final String SDK_NAME = "MoPub";
    public static final String SDK_VERSION = "5.13.1";
    public static final String SDK_ID = "mopub";

    /////

    private static CommonMoPub m_instance;

    /**
     * Set only when initialization reaches the enable-flag check and at least one of the four ad
     * types is enabled; MoPub is still initialized when it stays false.
     */
    private boolean m_configured = false;

    /**
     * Each of these is called from the initialization callback only if it was set by then; a
     * listener set later gets no call from this class.
     */
    private SdkInitializationListener rewardedListener;
    private SdkInitializationListener interstitialListener;
    private SdkInitializationListener overlayListener;
    private SdkInitializationListener nativeAdListener;

    /**
     * Created and registered with ImpressionsEmitter in initializeSdkImpl; null before that.
     */
    private ImpressionListener mImpressionListener;

    /**
     * False until initializeSdkImpl measures the foreground activity's display; stays false if
     * that measurement throws or initialization returns early.
     */
    private boolean m_isTablet;

    /**
     * Each scheduleNextAttempt call counts one attempt and queues one reload on the main looper;
     * reset clears the count and cancels anything queued.
     */
    public static class ReloadAdScheduler {

        public interface ReloadAdSchedulerListener {
            void onReloadAd();
            void onMaxReloadAttemptsReached();
        }

        private final String TAG = "ReloadAdScheduler";

        private ReloadAdSchedulerListener listener;

        private int maxReloads;
        /**
         * Delays are milliseconds, as passed to Handler.postDelayed; startReloadDelay is a fixed
         * base added to every delay.
         */
        private long startReloadDelay;
        private long reloadDelay;
        /**
         * Factor applied, from the second attempt on, to the part of the previous delay above the
         * base.
         */
        private int nextDelayMultiplier;

        private int currentAttempts = 0;
        /**
         * Delay of the last scheduled attempt; the next delay is derived from it.
         */
        private long nextAttemptDelay = 0;

        /**
         * The pending callback, or null when nothing is queued; it is kept so it can be cancelled
         * and at most one reload stays pending.
         */
        private Runnable scheduledRunnable = null;
        private Handler handler = new Handler(Looper.getMainLooper());

        /**
         * reset runs here before the Builder sets startReloadDelay, so nextAttemptDelay starts at
         * 0; the first attempt does not read it.
         */
        public ReloadAdScheduler() {
            reset();
        }

        /**
         * Single-use: build hands over the instance and drops the builder's reference, so a setter
         * called afterwards throws NullPointerException and a second build returns null. Fields
         * not set stay 0.
         */
        public static class Builder {

            private ReloadAdScheduler instance = new ReloadAdScheduler();

            public Builder setMaxReloads(int maxReloads__) {
                instance.maxReloads = maxReloads__;
                return this;
            }

            public Builder setStartReloadDelay(int startReloadDelay__) {
                instance.startReloadDelay = startReloadDelay__;
                return this;
            }

            public Builder setReloadDelay(int reloadDelay__) {
                instance.reloadDelay = reloadDelay__;
                return this;
            }

            public Builder setNextDelayMultiplier(int nextDelayMultiplier__) {
                instance.nextDelayMultiplier = nextDelayMultiplier__;
                return this;
            }

            public Builder setListener(ReloadAdSchedulerListener listener__) {
                instance.listener = listener__;
                return this;
            }

            public ReloadAdScheduler build()  {
                ReloadAdScheduler tmp = instance;
                instance = null;
                return tmp;
            }
        }

        /////

        public void reset() {
            // After this the next scheduleNextAttempt uses the first-attempt delay again.
            currentAttempts = 0;
            nextAttemptDelay = startReloadDelay;

            try {
                if (scheduledRunnable != null) {
                    handler.removeCallbacks(scheduledRunnable);
                    scheduledRunnable = null;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void scheduleNextAttempt() {
            // The count keeps rising past maxReloads, so every call after the limit reports
            // onMaxReloadAttemptsReached again until reset.
            ++currentAttempts;

            // With maxReloads 0, the very first call already reports the limit.
            if (currentAttempts <= maxReloads) {
                // First attempt: base + reloadDelay; later ones: base + (previous - base) *
                // multiplier. Example with base 1000, reloadDelay 2000 and multiplier 2: 3000,
                // then 1000 + 2000*2 = 5000, then 1000 + 4000*2 = 9000 ms.
                nextAttemptDelay = startReloadDelay + (currentAttempts == 1 ? reloadDelay : (nextAttemptDelay - startReloadDelay) * nextDelayMultiplier);

                try {
                    Log.d(TAG, "scheduleNextAttempt [delay: " + nextAttemptDelay + "]");

                    // Cancels a still-pending reload so the new schedule replaces it instead of
                    // both firing.
                    if (scheduledRunnable != null) {
                        handler.removeCallbacks(scheduledRunnable);
                        scheduledRunnable = null;
                    }

                    scheduledRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before the listener runs so the listener can schedule again,
                            // and reset does not try to remove a callback that has already run.
                            scheduledRunnable = null;
                            listener.onReloadAd();
                        }
                    };

                    // Posted to the main looper, so onReloadAd runs on the UI thread whatever
                    // thread scheduled it.
                    handler.postDelayed(scheduledRunnable, nextAttemptDelay);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // Called at once on the caller's thread, unlike onReloadAd.
                listener.onMaxReloadAttemptsReached();
            }
        }
    }

    /////

    public void setRewardedListener(SdkInitializationListener listener) {
        rewardedListener = listener;
    }

    public void setInterstitialListener(SdkInitializationListener listener) {
        interstitialListener = listener;
    }

    public void setOverlayListener(SdkInitializationListener listener) {
        overlayListener = listener;
    }

    public void setNativeAdListener(SdkInitializationListener listener) {
        nativeAdListener = listener;
    }

    /////

    public CommonMoPub() {
        // Only the first constructed instance is recorded. getCommonInstance and setCommonInstance
        // are overridable, so a subclass constructor records into the subclass's own static field
        // and leaves CommonMoPub.getInstance() unchanged.
        if (getCommonInstance() == null) {
            setCommonInstance(this);
        }
    }

    protected void setCommonInstance(CommonMoPub thiz) {
        m_instance = thiz;
    }

    protected CommonMoPub getCommonInstance() {
        return m_instance;
    }

    @Override
    public boolean isConfigured() {
        return m_configured;
    }

    public boolean isTablet() {
        return m_isTablet;
    }

    /** Configure and initialise the SDK */
    @Override
    protected void initializeSdkImpl() {

        try {

            // Stops before any MoPub call on API levels below 16; nothing is configured and no
            // ad-type listener is ever notified.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                logDebug("MoPob requires at least Android 16 API version, your is: " + Build.VERSION.SDK_INT);
                return;
            }

            final String[] ad_keys = {
                "fgl.mopub.interstitial.phone_ad_unit_id",
                "fgl.mopub.interstitial.tablet_ad_unit_id",
                "fgl.mopub.rewarded.phone_ad_unit_id",
                "fgl.mopub.rewarded.tablet_ad_unit_id",
                "fgl.mopub.overlay.phone_ad_unit_id",
                "fgl.mopub.overlay.tablet_ad_unit_id",
                "fgl.mopub.nativeads.phone_ad_unit_id"
            };

            String initialAdUnitId = null;
            // Takes the first key, in array order, that has a value: interstitial phone, then
            // interstitial tablet, then rewarded, overlay and native. SdkConfiguration.Builder
            // needs a single ad unit id, whichever ad type it belongs to.
            for (int ad_key_idx = 0; ad_key_idx < ad_keys.length; ++ad_key_idx) {
                if (InterstitialAdSdk.getStringMetadata(ad_keys[ad_key_idx]) != null) {
                    initialAdUnitId = InterstitialAdSdk.getStringMetadata(ad_keys[ad_key_idx]);
                    break;
                }
            }

            // With no id at all, initialization stops here and m_configured stays false.
            if (initialAdUnitId == null) {
                logError("Can't find any MoPub AdUnit ID for initialization.");
                return;
            }

            // Marks the SDK as configured only when at least one ad type is enabled; MoPub is
            // initialized below either way.
            if (
                (!InterstitialAdSdk.getBooleanMetadata("fgl.mopub.interstitials_enable")) &&
                (!OverlayAdSdk.getBooleanMetadata("fgl.mopub.overlay_enable")) &&
                (!RewardedAdSdk.getBooleanMetadata("fgl.mopub.rewarded_enable"))  &&
                (!Enhance.getBooleanMetadata("fgl.mopub.nativeads.enabled"))
            ) {
                logDebug("not configured");
            }
            else {

                logDebug("initialize SDK");
                m_configured = true;
            }

            SdkConfiguration.Builder sdkConfigurationBuilder = new SdkConfiguration.Builder(initialAdUnitId);
            // Hook for subclasses to add settings before build; the base version adds nothing.
            includeMoPubSdkConfiguration(sdkConfigurationBuilder);
            SdkConfiguration sdkConfiguration = sdkConfigurationBuilder.build();

            // MoPub is started with the foreground activity; the callback below may run after this
            // method has returned.
            MoPub.initializeSdk(Enhance.getForegroundActivity(), sdkConfiguration, new SdkInitializationListener() {
                /**
                 * This method will be called when SDK initialization has finished.
                 *
                 */
                @Override
                public void onInitializationFinished() {

                    CommonMoPub.this.logDebug("onInitializationFinished");

                    // Pushes the framework's consent choice into MoPub. OPTED_IN grants unless
                    // MoPub already counts as consented, OPTED_OUT revokes only when it does, and
                    // SDK_DIALOG_WAITING shows MoPub's own dialog. Any other status leaves MoPub
                    // unchanged.
                    com.mopub.common.privacy.ConsentStatus status = personalInfoManager.getPersonalInfoConsentStatus();

                    if (getDataConsentStatus() == DataConsent.Status.OPTED_IN) {
                        if ((status != com.mopub.common.privacy.ConsentStatus.EXPLICIT_YES) && (status != com.mopub.common.privacy.ConsentStatus.POTENTIAL_WHITELIST))
                            personalInfoManager.grantConsent();
                    }
                    else if (getDataConsentStatus() == DataConsent.Status.OPTED_OUT) {
                        if ((status == com.mopub.common.privacy.ConsentStatus.EXPLICIT_YES) || (status == com.mopub.common.privacy.ConsentStatus.POTENTIAL_WHITELIST))
                            personalInfoManager.revokeConsent();
                    }
                    else if (getDataConsentStatus() == DataConsent.Status.SDK_DIALOG_WAITING) {
                        showSdkDataConsentDialog();
                    }

                    (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                        // Runs 200 ms after initialization finishes, on the main looper; listeners
                        // set by then are called in the order rewarded, interstitial, overlay,
                        // native.
                        @Override
                        public void run() {

                            //// notify the ad type listeners

                            if ((rewardedListener != null) && (rewardedListener != null)) {
                                rewardedListener.onInitializationFinished();
                            }

                            if ((interstitialListener != null) && (interstitialListener != null)) {
                                interstitialListener.onInitializationFinished();
                            }

                            if ((overlayListener != null) && (overlayListener != null)) {
                                overlayListener.onInitializationFinished();
                            }

                            if ((nativeAdListener != null) && (nativeAdListener != null)) {
                                nativeAdListener.onInitializationFinished();
                            }
                        }
                    }, 200);
                }
            });

            /////

            personalInfoManager = MoPub.getPersonalInformationManager();

            // From this assignment on, onDataConsentStatusChange and showSdkDataConsentDialog can
            // act, since both do nothing while personalInfoManager is null.
            personalInfoManager.subscribeConsentStatusChangeListener(new ConsentStatusChangeListener() {
                @Override
                public void onConsentStateChange(@NonNull ConsentStatus oldConsentStatus, @NonNull ConsentStatus newConsentStatus, boolean canCollectPersonalInformation) {

                    logDebug("onConsentStateChange [oldConsentStatus: " + oldConsentStatus + ", newConsentStatus: " + newConsentStatus + ", canCollectPersonalInformation: " + canCollectPersonalInformation);

                    //// inform observer

                    DataConsent.Status oldDataConsentStatus = getDataConsentStatus();

                    // With SDK_DIALOG consent, MoPub's new status becomes the framework status.
                    // With API consent, a framework opt-in wins: if MoPub reports anything other
                    // than opted in, consent is granted again instead of telling observers. For
                    // other consent types the change is only logged.
                    if (getDataConsentGivenType() == DataConsent.Type.SDK_DIALOG) {
                        setDataConsentStatus(convertMoPubConsentStatus(newConsentStatus));
                    }
                    else if (getDataConsentGivenType() == DataConsent.Type.API) {
                        if (isDataConsentOptedIn() && (convertMoPubConsentStatus(newConsentStatus) != DataConsent.Status.OPTED_IN)) {

                            /// still need to grant consent when SDK opted-in
                            personalInfoManager.grantConsent();
                        }
                        else {
                            dataConsentChangedToObservers(oldDataConsentStatus, getDataConsentStatus());
                        }
                    }
                }
            });

            // Each impression that carries JSON data becomes a logEvent intent delivered through
            // Enhance.emulateBroadcastReceive.
            mImpressionListener = new ImpressionListener() {
                @Override
                public void onImpression(@NonNull String adUnitId, @Nullable ImpressionData impressionData) {
                    Log.i("ILRD", "impression for adUnitId= " + adUnitId);

                    if (impressionData != null) {
                        try {
                            JSONObject jsonObject = impressionData.getJsonRepresentation();

                            // Impressions without a JSON form are dropped silently.
                            if (jsonObject == null)
                                return;

                            // has is checked first because getString throws JSONException on a
                            // missing key, which would end in the catch below.
                            if (jsonObject.has("network_name") && jsonObject.getString("network_name").equals("custom_native")) {
                                CommonMoPub.this.logDebug("[MoPub ILRD] Network name is 'custom_native' -> abort ILRD dispatch - it should be handled by custom MoPub adapter.");
                                return;
                            }

                            // Parameters travel as paramNKey/paramNValue pairs: param1 carries the
                            // ad unit id, param2 the impression JSON as a string.
                            Intent intent = new Intent("com.sysafen.INVOKE");

                            intent.putExtra("command", "logEvent");
                            intent.putExtra("eventType", "mopub_impression_ilrd");

                            intent.putExtra("param2Key", "impressionData");
                            intent.putExtra("param2Value", impressionData.getJsonRepresentation().toString());

                            intent.putExtra("param1Key", "mopubAdUnitId");
                            intent.putExtra("param1Value", adUnitId);

                            // Without a foreground activity the event is dropped, not queued.
                            if (Enhance.getForegroundActivity() != null) {
                                Enhance.emulateBroadcastReceive(Enhance.getForegroundActivity(), intent);
                            }
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            ImpressionsEmitter.addListener(mImpressionListener);

            /////

            try {

                // Kept in its own try so that a failure measuring the display is only logged.
                // m_isTablet then stays false, and MoPub and the listeners are already set up by
                // this point.
                m_isTablet = testTablet(Enhance.getForegroundActivity());

                logDebug("Is Tablet: " + m_isTablet);

            } catch (Exception e) {
                logError("exception in MoPub", e);
            } catch (Error e) {
                logError("error in MoPub", e);
            }
        } catch (Exception e) {
            // Errors as well as exceptions are caught, so a failing MoPub setup never reaches the
            // caller; every step after the failure is skipped.
            logError("exception in MoPub: " + e.toString(), e);
        } catch (Error e) {
            logError("error in MoPub: " + e.toString(), e);
        }

    }

    /**
     * Empty hook called before the SdkConfiguration is built; subclasses add settings to the
     * builder.
     */
    protected void includeMoPubSdkConfiguration(SdkConfiguration.Builder sdkConfigurationBuilder) {
    }

    /**
     * Null until initializeSdkImpl obtains it; the consent methods below check for null before
     * use.
     */
    protected PersonalInfoManager personalInfoManager;

    /**
     * Loads MoPub's consent dialog and shows it once loaded; a load failure is handled as if the
     * dialog had been closed. Does nothing before initializeSdkImpl has set personalInfoManager.
     */
    protected void showSdkDataConsentDialog() {

        if (personalInfoManager != null) {
            personalInfoManager.loadConsentDialog(new ConsentDialogListener() {
                /**
                 * This method will be called when the Consent Dialog has been successfully loaded.
                 *
                 */

                @Override
                public void onConsentDialogLoaded()
                {
                    CommonMoPub.this.logDebug("onConsentDialogLoaded");

                    if (personalInfoManager != null) {
                        personalInfoManager.showConsentDialog();
                    }
                }

                /**
                 * This method will be called when the Consent Dialog fails to load.
                 *
                 */
                @Override
                public void onConsentDialogLoadFailed(@NonNull MoPubErrorCode moPubErrorCode)
                {
                    CommonMoPub.this.logDebug("onConsentDialogLoadFailed [moPubErrorCode: " + moPubErrorCode + "]");

                    onSdkDialogDataConsentClose();
                }
            });
        }
    }

    private DataConsent.Status convertMoPubConsentStatus(ConsentStatus consentStatus) {
        // EXPLICIT_YES and POTENTIAL_WHITELIST map to OPTED_IN; every other status maps to
        // OPTED_OUT.
        return (((consentStatus == ConsentStatus.EXPLICIT_YES) || (consentStatus == ConsentStatus.POTENTIAL_WHITELIST)) ? DataConsent.Status.OPTED_IN : DataConsent.Status.OPTED_OUT);
    }

    @Override
    protected void onDataConsentStatusChange(DataConsent.Status oldStatus, DataConsent.Status newStatus) {
        super.onDataConsentStatusChange(oldStatus, newStatus);

        // Before MoPub is set up, nothing is forwarded to MoPub and observers are not told of the
        // change.
        if (personalInfoManager != null) {
            // Leaving the dialog-waiting state is handled first and skips the grant and revoke
            // branches, even when the new status is OPTED_IN or OPTED_OUT.
            if (oldStatus == DataConsent.Status.SDK_DIALOG_WAITING)  {
                onSdkDialogDataConsentClose();
            }
            else if (newStatus == DataConsent.Status.OPTED_IN) {
                // Grants unless MoPub already has EXPLICIT_YES; a POTENTIAL_WHITELIST status is
                // granted again here, unlike in the initialization callback.
                if (personalInfoManager.getPersonalInfoConsentStatus() != ConsentStatus.EXPLICIT_YES) {
                    personalInfoManager.grantConsent();
                }
            }
            else if (newStatus == DataConsent.Status.OPTED_OUT) {
                personalInfoManager.revokeConsent();
            }
            else if (newStatus == DataConsent.Status.SDK_DIALOG_WAITING) {
                showSdkDataConsentDialog();
            }

            // Observers are told of every change handled here, whichever branch ran.
            dataConsentChangedToObservers(oldStatus, newStatus);
        }
    }

    @Override
    public boolean autoConfirmDataConsentOptIn() {
        return false;
    }

    @Override
    public boolean requiresDataConsent() {
        return true;
    }

    @Override
    public DataConsent.Type getRecommendedDataConsentType() {
        return DataConsent.Type.SDK_DIALOG;
    }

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

    /////

    private boolean testTablet(Activity activity) {   // Verify if the device is a tablet based on resolution and density
        // A null activity throws at the next line; the caller in initializeSdkImpl catches and
        // logs it.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Uses the smallest screen width in dp: the shorter side in pixels divided by density.
        // Example: 1200x1920 at density 2.0 gives 600 dp, a tablet; 1080x1920 at density 3.0 gives
        // 360 dp, not a tablet.
        int minPix = Math.min(dm.widthPixels, dm.heightPixels);
        int maxPix = Math.max(dm.widthPixels, dm.heightPixels);
        float density = minPix / dm.density;

        if (density >= 600) { // check if "Small Smallest Width" qualifier is satisfied
            // Android may treat this as a tablet
            return true;
        }

        return false;
    }

    public boolean isNetworkAvailable() {
        // Reports false when there is no active connected network, or when querying
        // ConnectivityManager throws.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) Enhance.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return  activeNetworkInfo != null && activeNetworkInfo.isConnected();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public ReloadAdScheduler.Builder getReloadAdSchedulerBuiled() {
        // Returns a fresh single-use Builder on each call.
        return new ReloadAdScheduler.Builder();
    }

    /**
     * Null until a constructor records an instance; CommonMoPubMediation records its instance in
     * its own field instead.
     */
    public static CommonMoPub getInstance() { return m_instance; }
}
