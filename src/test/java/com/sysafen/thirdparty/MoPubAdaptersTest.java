/*
 * Runs the MoPub adapters of the ad layer while FakeMoPubServer answers as MoPub's ad server and
 * routes each ad unit to an Ogury custom event class. Each test gets fresh statics from setUp,
 * creates the adapters, initializes the common adapter before the format adapters, and sets
 * consent either before or after initializing. Progress is read from the strings the adapters post
 * to Enhance.events, which Host.waitFor polls while idling the main looper. The assertions then
 * check the order of those strings, the rewards the app received, and what reached MoPub.
 */
package com.sysafen.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.enhance.core.DataConsent;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.network.FakeMoPubServer;
import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.rewarded.Placement;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardCallback;
import com.sysafen.enhance.sdks.implementation.rewarded.RewardType;
import com.sysafen.thirdparty.common.CommonMoPub;
import com.sysafen.thirdparty.common.CommonMoPubMediation;
import com.sysafen.thirdparty.interstitial.InterstitialMoPub;
import com.sysafen.thirdparty.interstitial.InterstitialMoPubMediation;
import com.sysafen.thirdparty.rewarded.RewardedMoPub;
import com.sysafen.thirdparty.rewarded.RewardedMoPubMediation;

import io.presage.Presage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** MoPub mediating the Ogury custom events, with the test playing MoPub's ad server. */
@RunWith(RobolectricTestRunner.class)
public class MoPubAdaptersTest {

    /**
     * Holds each reward the app's callback receives, written as its value and type.
     */
    private final List<String> appRewards = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The meta-data are given as key, value pairs: an ad unit id and an enable flag for each
        // of the interstitial and rewarded formats.
        Host.start("fgl.mopub.interstitial.phone_ad_unit_id", "inter-unit", "fgl.mopub.interstitials_enable", "true",
                "fgl.mopub.rewarded.phone_ad_unit_id", "reward-unit", "fgl.mopub.rewarded_enable", "true");
        // The m_instance statics outlive a test in the sandbox, so they are cleared and each test
        // builds its own.
        Host.clear(CommonMoPub.class, "m_instance");
        Host.clear(CommonMoPubMediation.class, "m_instance");
        Map<String, String> units = new HashMap<>();
        units.put("inter-unit", "com.mopub.mobileads.enhance.CustomOguryInterstitial");
        units.put("reward-unit", "com.mopub.mobileads.enhance.CustomOguryRewarded");
        // Each unit id is mapped to the custom event class the fake server hands to MoPub, and the
        // JSON object is installed along with the mapping.
        FakeMoPubServer.install(units, new JSONObject().put("asset_key", "asset").put("ad_unit_id", "ogury-unit"));
        // Ads are reported as available unless a test sets this to false.
        Presage.hasAd = true;
    }

    private final RewardCallback rewardCallback = new RewardCallback() {
        @Override
        public void onRewardGranted(int rewardValue, RewardType rewardType) {
            // The value and type are joined into one string so the whole list can be compared in
            // one assertion.
            appRewards.add(rewardValue + " " + rewardType);
        }
    };

    @Test
    public void moPubLoadsAndShowsMediatedAds() throws Exception {
        CommonMoPub common = new CommonMoPub();
        common.setDataConsent(DataConsent.Status.OPTED_IN, DataConsent.Type.API);
        InterstitialMoPub interstitial = new InterstitialMoPub();
        RewardedMoPub rewarded = new RewardedMoPub();
        common.initializeSdk();
        interstitial.initializeSdk();
        rewarded.initializeSdk();
        Host.waitFor("mopub interstitial ready");
        Host.waitFor("mopub rewarded ready");
        assertTrue(rewarded.isAvailable(Placement.ANY));

        // Clearing the events makes the order checks below start at the first show.
        Enhance.events.clear();
        assertTrue(interstitial.showInterstitialAd());
        Host.waitFor("mopub interstitial completed");
        rewarded.showRewardedAd(rewardCallback, Placement.NEUTRAL);
        Host.waitFor("mopub rewarded completed");
        Host.waitFor("mopub rewarded ready");

        // Only the first four interstitial events are compared, because the reload that starts
        // after completion may add more.
        assertEquals(Arrays.asList("mopub interstitial unavailable", "mopub interstitial showing", "mopub interstitial completed",
                "mopub interstitial loading"), Host.eventsOf("mopub interstitial").subList(0, 4));
        // The rewarded list is compared whole, since it ends with ready, which the test has
        // already waited for.
        assertEquals(Arrays.asList("mopub rewarded unavailable", "mopub rewarded showing", "mopub rewarded granted 0 ITEM",
                "mopub rewarded completed", "mopub rewarded loading", "mopub rewarded ready"), Host.eventsOf("mopub rewarded"));
        // The custom event reported 10 coins, while the app's callback received 0 ITEM.
        assertTrue(Enhance.events.contains("ogury custom event complete 10 coins"));
        assertEquals(Arrays.asList("0 ITEM"), appRewards);
        // Each impression is also logged as the event mopub_impression_ilrd.
        assertTrue(Enhance.events.contains("logEvent mopub_impression_ilrd"));
    }

    @Test
    public void withoutAnAdTheMediationAdaptersAreUnavailable() throws Exception {
        // With no ad available, both mediation adapters must end up unavailable after
        // initializing.
        Presage.hasAd = false;
        CommonMoPubMediation common = new CommonMoPubMediation();
        common.setDataConsent(DataConsent.Status.OPTED_IN, DataConsent.Type.API);
        InterstitialMoPubMediation interstitial = new InterstitialMoPubMediation();
        RewardedMoPubMediation rewarded = new RewardedMoPubMediation();
        common.initializeSdk();
        interstitial.initializeSdk();
        rewarded.initializeSdk();
        Host.waitFor("mopub_mediation interstitial unavailable");
        Host.waitFor("mopub_mediation rewarded unavailable");

        // Showing the interstitial returns false, and both formats post a failed-to-show event
        // without any wait.
        assertFalse(interstitial.showInterstitialAd());
        rewarded.showRewardedAd(rewardCallback, Placement.NEUTRAL);
        assertTrue(Enhance.events.contains("mopub_mediation interstitial failed to show"));
        assertTrue(Enhance.events.contains("mopub_mediation rewarded failed to show"));
    }

    @Test
    public void mediationPassesTheNonPersonalisedAdsFlagToTheGoogleAdapter() throws Exception {
        // With GDPR applying and no consent set, the configuration for the Google adapter must
        // carry npa set to "1".
        Enhance.gdprApplies = true;
        final SdkConfiguration.Builder builder = new SdkConfiguration.Builder("inter-unit");
        // The anonymous subclass's initializer block calls includeMoPubSdkConfiguration on the
        // builder, so the configuration is filled without initializing any SDK.
        new CommonMoPubMediation() {{ includeMoPubSdkConfiguration(builder); }};

        assertEquals("1", builder.build().getMediatedNetworkConfigurations()
                .get("com.mopub.mobileads.GooglePlayServicesAdapterConfiguration").get("npa"));
    }

    @Test
    public void adsWaitForConsentAndAnOptOutIsPassedToMoPub() throws Exception {
        CommonMoPub common = new CommonMoPub();
        InterstitialMoPub interstitial = new InterstitialMoPub();
        common.initializeSdk();
        interstitial.initializeSdk();
        // MoPub finishes initializing even though consent has not been set.
        Host.waitUntil(MoPub::isSdkInitialized);
        // Idling another 300 ms gives a load time to start; none does, so ads wait for consent.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(Enhance.events.contains("mopub interstitial loading"));

        // An opt-out still lets the interstitial load, and MoPub records it as EXPLICIT_NO.
        common.setDataConsent(DataConsent.Status.OPTED_OUT, DataConsent.Type.API);
        Host.waitFor("mopub interstitial ready");

        assertEquals(ConsentStatus.EXPLICIT_NO, MoPub.getPersonalInformationManager().getPersonalInfoConsentStatus());
        assertTrue(Enhance.events.contains("mopub interstitial ready"));
    }
}
