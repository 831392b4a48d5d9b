/*
 * Exercises the ad adapters as the wrapper's host does, one network family after another.
 * Host.start sets the app meta-data and returns the activity. For each family, the Common* adapter
 * gets consent and is initialized before its ad-type adapters, which then show ads. Every callback
 * lands as a string in Enhance.events, which print dumps and empties after each family.
 */
package com.sysafen.thirdparty.example;

import android.app.Activity;

import co.enhance.core.DataConsent;

import com.mopub.network.FakeMoPubServer;
import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.rewarded.Placement;
import com.sysafen.thirdparty.Host;
import com.sysafen.thirdparty.common.CommonMoPub;
import com.sysafen.thirdparty.common.CommonPollfish;
import com.sysafen.thirdparty.common.CommonTapResearch;
import com.sysafen.thirdparty.common.CommonTheoremReach;
import com.sysafen.thirdparty.interstitial.InterstitialMoPub;
import com.sysafen.thirdparty.offerwall.OfferwallPollfish;
import com.sysafen.thirdparty.offerwall.OfferwallTapResearch;
import com.sysafen.thirdparty.offerwall.OfferwallTheoremReach;
import com.sysafen.thirdparty.rewarded.RewardedMoPub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The ad-wrapper host's part: with the app's meta-data set, it creates each Common* adapter and then
 * its ad-type adapter, initializes them, asks each to show, and prints the callbacks that reach it.
 * MoPub mediates the Ogury custom events; MoPub's ad server no longer runs, so the tests' FakeMoPubServer
 * plays it. Run: mvn -B test -Dtest=AdaptersExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersExample {

    @Test
    public void run() throws Exception {
        // Arguments alternate meta-data key and value; the returned activity is later handed to
        // the Pollfish offerwall's resume.
        Activity activity = Host.start(
                "fgl.mopub.interstitial.phone_ad_unit_id", "mopub-interstitial", "fgl.mopub.interstitials_enable", "true",
                "fgl.mopub.rewarded.phone_ad_unit_id", "mopub-rewarded", "fgl.mopub.rewarded_enable", "true",
                "co.enhance.pollfish.api_key", "pollfish-key", "co.enhance.pollfish.offerwall.enabled", "true",
                "fgl.tapresearch.api_token", "tapresearch-token", "co.enhance.offerwall.enabled", "true",
                "co.enhance.offerwall.placement_identifier", "tapresearch-placement",
                "fgl.theoremreach.api_key", "theoremreach-key", "co.enhance.theoremreach.offerwall.enabled", "true");
        // Maps each ad unit id set above to the custom event class the fake server names. The
        // extras carry the non-empty "asset_key" that CustomOguryShared.extrasAreValid requires.
        Map<String, String> units = new HashMap<>();
        units.put("mopub-interstitial", "com.mopub.mobileads.enhance.CustomOguryInterstitial");
        units.put("mopub-rewarded", "com.mopub.mobileads.enhance.CustomOguryRewarded");
        FakeMoPubServer.install(units, new JSONObject().put("asset_key", "ogury-asset").put("ad_unit_id", "ogury-unit"));

        CommonMoPub moPub = new CommonMoPub();
        // Consent is given before initializeSdk on each Common* adapter.
        moPub.setDataConsent(DataConsent.Status.OPTED_IN, DataConsent.Type.API);
        InterstitialMoPub interstitial = new InterstitialMoPub();
        RewardedMoPub rewarded = new RewardedMoPub();
        moPub.initializeSdk();
        interstitial.initializeSdk();
        rewarded.initializeSdk();
        // Both ads must report ready before either is shown.
        Host.waitFor("mopub interstitial ready");
        Host.waitFor("mopub rewarded ready");
        interstitial.showInterstitialAd();
        Host.waitFor("mopub interstitial completed");
        // The reward callback adds its own line to Enhance.events, so the grant shows in the
        // printout.
        rewarded.showRewardedAd((value, type) -> Enhance.event("app: reward granted " + value + " " + type), Placement.NEUTRAL);
        Host.waitFor("mopub rewarded completed");
        // The printout waits until "mopub rewarded ready" has been recorded twice.
        Host.waitUntil(() -> Collections.frequency(Enhance.events, "mopub rewarded ready") == 2);
        print("MoPub + Ogury");

        new CommonPollfish();
        OfferwallPollfish pollfish = new OfferwallPollfish();
        // The offerwall is resumed with the host activity before it is shown; Host.idle between
        // calls lets posted work run.
        pollfish.activityOnResume(activity);
        Host.idle();
        pollfish.showOfferwall();
        Host.idle();
        print("Pollfish");

        CommonTapResearch tapResearch = new CommonTapResearch();
        tapResearch.setDataConsent(DataConsent.Status.OPTED_IN, DataConsent.Type.API);
        tapResearch.initializeSdk();
        OfferwallTapResearch tapResearchWall = new OfferwallTapResearch();
        tapResearchWall.initializeSdk();
        Host.idle();
        tapResearchWall.showOfferwall();
        Host.idle();
        print("TapResearch");

        CommonTheoremReach theoremReach = new CommonTheoremReach();
        theoremReach.setDataConsent(DataConsent.Status.OPTED_IN, DataConsent.Type.API);
        theoremReach.initializeSdk();
        OfferwallTheoremReach theoremReachWall = new OfferwallTheoremReach();
        theoremReachWall.initializeSdk();
        Host.idle();
        theoremReachWall.showOfferwall();
        Host.idle();
        print("TheoremReach");
    }

    /**
     * Clearing after printing keeps each family's block limited to its own events.
     */
    private static void print(String family) {
        System.out.println("== " + family);
        for (String event : Enhance.events) {
            System.out.println("   " + event);
        }
        Enhance.events.clear();
    }
}
