/*
 * Drives the Ogury interstitial and rewarded custom events through BaseAd's internalLoad and
 * internalShow, as MoPub mediation would. Host supplies the activity and runs pending work, and
 * Presage.hasAd decides whether the Ogury SDK reports an ad. Every callback the custom event makes
 * toward MoPub is recorded as a string in the mopub list, in arrival order. Each test then
 * compares the exact sequence of load and interaction callbacks, and an empty list means no
 * callback at all. Work posted by a load or show only runs at Host.idle, which is why each test
 * idles before showing or asserting.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.enhance.CustomOguryInterstitial;
import com.mopub.mobileads.enhance.CustomOguryRewarded;
import com.sysafen.thirdparty.Host;

import io.presage.Presage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Ogury custom events as MoPub mediation drives them (internalLoad / internalShow). */
@RunWith(RobolectricTestRunner.class)
public class OguryCustomEventsTest {

    /**
     * JUnit creates a new test instance per method, so this list starts empty in every test.
     */
    private final List<String> mopub = new ArrayList<>();
    private Activity activity;

    /**
     * The failure's error code name is kept so tests can tell a no-fill from a configuration
     * error.
     */
    private final AdLifecycleListener.LoadListener loadListener = new AdLifecycleListener.LoadListener() {
        @Override public void onAdLoaded() { mopub.add("loaded"); }
        @Override public void onAdLoadFailed(MoPubErrorCode code) { mopub.add("load failed " + code.name()); }
    };

    private final AdLifecycleListener.InteractionListener interactionListener = new AdLifecycleListener.InteractionListener() {
        @Override public void onAdFailed(MoPubErrorCode code) { mopub.add("failed " + code.name()); }
        @Override public void onAdShown() { mopub.add("shown"); }
        // Clicks are not recorded, so they never appear in the expected lists.
        @Override public void onAdClicked() { }
        @Override public void onAdImpression() { mopub.add("impression"); }
        @Override public void onAdDismissed() { mopub.add("dismissed"); }
        // The entry is built from the reward's amount and label, e.g. "complete 10 coins".
        @Override public void onAdComplete(MoPubReward reward) { mopub.add("complete " + reward.getAmount() + " " + reward.getLabel()); }
    };

    @Before
    public void setUp() throws Exception {
        // The Activity returned here is the context passed to internalLoad.
        activity = Host.start();
        // Every test starts with an ad available, and noOguryAdFailsTheLoad switches it off.
        Presage.hasAd = true;
    }

    /**
     * Keys and values alternate, so ("asset_key", "asset", "ad_unit_id", "unit") gives two extras;
     * the argument count must be even.
     */
    private static AdData extras(String... keyValues) {
        Map<String, String> extras = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            extras.put(keyValues[i], keyValues[i + 1]);
        }
        return new AdData.Builder().extras(extras).build();
    }

    @Test
    public void interstitialLoadsShowsAndCloses() throws Exception {
        BaseAd ad = new CustomOguryInterstitial();
        ad.internalLoad(activity, loadListener, extras("asset_key", "asset", "ad_unit_id", "unit"));
        // Lets the load's posted callbacks run before the ad is shown.
        Host.idle();
        ad.internalShow(interactionListener);
        Host.idle();

        assertEquals(Arrays.asList("loaded", "shown", "impression", "dismissed"), mopub);
        // A successful load is expected to have started the Presage SDK as well.
        assertTrue(Presage.getInstance().isStarted());
    }

    @Test
    public void rewardedGivesOguryRewardWithItsAmount() throws Exception {
        BaseAd ad = new CustomOguryRewarded();
        ad.internalLoad(activity, loadListener, extras("asset_key", "asset", "ad_unit_id", "unit"));
        Host.idle();
        ad.internalShow(interactionListener);
        Host.idle();

        // The rewarded flow reports its reward after the impression and before dismissal.
        assertEquals(Arrays.asList("loaded", "shown", "impression", "complete 10 coins", "dismissed"), mopub);
    }

    @Test
    public void rewardedLoadWithoutAnActivityFails() throws Exception {
        BaseAd ad = new CustomOguryRewarded();
        // An application context is not an Activity, so the load fails at once, before any idle.
        ad.internalLoad(activity.getApplication(), loadListener, extras("asset_key", "asset", "ad_unit_id", "unit"));

        assertEquals(Arrays.asList("load failed ADAPTER_CONFIGURATION_ERROR"), mopub);
    }

    @Test
    public void noOguryAdFailsTheLoad() throws Exception {
        Presage.hasAd = false;
        BaseAd ad = new CustomOguryInterstitial();
        ad.internalLoad(activity, loadListener, extras("asset_key", "asset", "ad_unit_id", "unit"));
        Host.idle();
        // Showing after a failed load reports failure to the interaction listener with the same
        // no-fill code.
        ad.internalShow(interactionListener);

        assertEquals(Arrays.asList("load failed NETWORK_NO_FILL", "failed NETWORK_NO_FILL"), mopub);
    }

    @Test
    public void invalidExtrasAreRefused() throws Exception {
        BaseAd interstitial = new CustomOguryInterstitial();
        // Without asset_key the load is expected to end silently, with no load callback of either
        // kind.
        interstitial.internalLoad(activity, loadListener, extras("ad_unit_id", "unit"));
        Host.idle();

        // checkAndInitializeSdk returns false for the same extras, and the empty list shows that
        // the refusal reached MoPub through no callback.
        assertFalse(new CustomOguryRewarded().checkAndInitializeSdk(activity, extras("ad_unit_id", "unit")));
        assertTrue(mopub.isEmpty());
    }
}
