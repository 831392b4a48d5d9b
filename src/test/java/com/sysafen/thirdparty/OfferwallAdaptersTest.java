package com.sysafen.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.enhance.core.DataConsent;

import com.pollfish.main.PollFish;
import com.sysafen.enhance.Enhance;
import com.sysafen.thirdparty.common.CommonPollfish;
import com.sysafen.thirdparty.common.CommonTapResearch;
import com.sysafen.thirdparty.common.CommonTheoremReach;
import com.sysafen.thirdparty.offerwall.OfferwallPollfish;
import com.sysafen.thirdparty.offerwall.OfferwallTapResearch;
import com.sysafen.thirdparty.offerwall.OfferwallTheoremReach;
import com.tapr.sdk.TRReward;
import com.tapr.sdk.TapResearch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import theoremreach.com.theoremreach.TheoremReach;

@RunWith(RobolectricTestRunner.class)
public class OfferwallAdaptersTest {

    @Before
    public void reset() throws Exception {
        // Host.clear empties the named static field by reflection, covering both the adapters'
        // m_instance fields and the SDKs' own instance fields.
        Host.clear(CommonPollfish.class, "m_instance");
        Host.clear(CommonTapResearch.class, "m_instance");
        Host.clear(CommonTheoremReach.class, "m_instance");
        Host.clear(TapResearch.class, "instance");
        Host.clear(TheoremReach.class, "instance");
        // hasSurvey is static and some tests set it to false, so it goes back to true here or
        // later tests would see no survey.
        PollFish.hasSurvey = true;
        TapResearch.hasSurvey = true;
    }

    /**
     * The common adapter is opted in through the API before initializeSdk, and the offerwall
     * adapter is built only afterwards; the consent test below shows an opted-out adapter leaves
     * the SDK unstarted.
     */
    private static OfferwallTapResearch startTapResearch() throws Exception {
        Host.start("fgl.tapresearch.api_token", " token ", "co.enhance.offerwall.enabled", "true",
                "co.enhance.offerwall.placement_identifier", "placement");
        CommonTapResearch common = new CommonTapResearch();
        common.setDataConsent(DataConsent.Status.OPTED_IN, DataConsent.Type.API);
        common.initializeSdk();
        return new OfferwallTapResearch();
    }

    @Test
    public void pollfishSurveyIsReceivedShownAndRewarded() throws Exception {
        Activity activity = Host.start("co.enhance.pollfish.api_key", "key", "co.enhance.pollfish.offerwall.enabled", "true");
        new CommonPollfish();
        OfferwallPollfish offerwall = new OfferwallPollfish();
        offerwall.activityOnResume(activity);
        Host.idle();
        assertTrue(offerwall.showOfferwall());
        Host.idle();

        // A Pollfish wall reports unavailable between showing and the grant, and ends with ready
        // once more.
        assertEquals(Arrays.asList("pollfish offerwall ready", "pollfish offerwall showing", "pollfish offerwall unavailable",
                "currency granted 100", "pollfish offerwall completed", "pollfish offerwall ready"), Enhance.events);
    }

    /**
     * With no survey the show call must return false, and the list read after that failed show
     * holds two unavailable entries.
     */
    @Test
    public void pollfishWithoutSurveyIsUnavailable() throws Exception {
        PollFish.hasSurvey = false;
        Activity activity = Host.start("co.enhance.pollfish.api_key", "key", "co.enhance.pollfish.offerwall.enabled", "true");
        new CommonPollfish();
        OfferwallPollfish offerwall = new OfferwallPollfish();
        offerwall.activityOnResume(activity);
        Host.idle();

        assertFalse(offerwall.showOfferwall());
        assertEquals(Arrays.asList("pollfish offerwall unavailable", "pollfish offerwall unavailable"), Enhance.events);
    }

    /**
     * Unlike Pollfish and TheoremReach, the expected TapResearch sequence has no unavailable entry
     * between showing and the grant.
     */
    @Test
    public void tapResearchSurveyWallRewardsOnDismiss() throws Exception {
        OfferwallTapResearch offerwall = startTapResearch();
        offerwall.initializeSdk();
        Host.idle();
        assertTrue(offerwall.showOfferwall());
        Host.idle();

        assertEquals(Arrays.asList("tapresearch offerwall ready", "tapresearch offerwall showing",
                "currency granted 25", "tapresearch offerwall completed", "tapresearch offerwall ready"), Enhance.events);
    }

    /**
     * A reward that arrives with no wall open is held and added to the next one: 10 now plus the
     * 25 of the wall that is shown gives "currency granted 35".
     */
    @Test
    public void tapResearchPaysARewardThatCameWhileNoWallWasOpenWithTheNextOne() throws Exception {
        OfferwallTapResearch offerwall = startTapResearch();
        offerwall.initializeSdk();
        Host.idle();
        // TRReward's (String, int) constructor and TapResearch's reward method are reached by
        // reflection, with setAccessible, to fire the SDK's reward callback directly.
        Constructor<TRReward> reward = TRReward.class.getDeclaredConstructor(String.class, int.class);
        reward.setAccessible(true);
        Method receive = TapResearch.class.getDeclaredMethod("reward", TRReward.class);
        receive.setAccessible(true);
        receive.invoke(TapResearch.getInstance(), reward.newInstance("placement", 10));
        assertTrue(offerwall.showOfferwall());
        Host.idle();

        assertTrue(Enhance.events.contains("currency granted 35"));
    }

    @Test
    public void tapResearchRetriesWithNoActivityInFront() throws Exception {
        TapResearch.hasSurvey = false;
        OfferwallTapResearch offerwall = startTapResearch();
        // maxLoadAttempts is set to 1 by reflection so the test gets no more than the two
        // unavailable entries it expects.
        Field maxLoadAttempts = OfferwallTapResearch.class.getDeclaredField("maxLoadAttempts");
        maxLoadAttempts.setAccessible(true);
        maxLoadAttempts.set(offerwall, 1);
        offerwall.initializeSdk();
        Host.idle();
        // The foreground activity is cleared only after the first load has run, so whatever runs
        // next finds no activity in front.
        Enhance.foregroundActivity = null;

        // The second entry is not checked straight after an idle; the test waits until the list
        // holds two entries.
        Host.waitUntil(() -> Enhance.events.size() == 2);
        assertEquals(Arrays.asList("tapresearch offerwall unavailable", "tapresearch offerwall unavailable"), Enhance.events);
    }

    /**
     * TheoremReach gives the same sequence as Pollfish, with 50 granted.
     */
    @Test
    public void theoremReachRewardCenterRewardsAndReportsAvailability() throws Exception {
        Host.start("fgl.theoremreach.api_key", "key", "co.enhance.theoremreach.offerwall.enabled", "true");
        CommonTheoremReach common = new CommonTheoremReach();
        common.setDataConsent(DataConsent.Status.OPTED_IN, DataConsent.Type.API);
        common.initializeSdk();
        OfferwallTheoremReach offerwall = new OfferwallTheoremReach();
        offerwall.initializeSdk();
        Host.idle();
        assertTrue(offerwall.showOfferwall());
        Host.idle();

        assertEquals(Arrays.asList("theoremreach offerwall ready", "theoremreach offerwall showing", "theoremreach offerwall unavailable",
                "currency granted 50", "theoremreach offerwall completed", "theoremreach offerwall ready"), Enhance.events);
    }

    @Test
    public void surveySdksDoNotStartWithoutConsent() throws Exception {
        Host.start("fgl.tapresearch.api_token", "token", "co.enhance.offerwall.enabled", "true",
                "fgl.theoremreach.api_key", "key", "co.enhance.theoremreach.offerwall.enabled", "true");
        // gdprApplies is true while TapResearch is set up and false while TheoremReach is, so
        // opting out must keep each SDK unstarted under either GDPR value.
        Enhance.gdprApplies = true;
        CommonTapResearch tapResearch = new CommonTapResearch();
        tapResearch.setDataConsent(DataConsent.Status.OPTED_OUT, DataConsent.Type.API);
        tapResearch.initializeSdk();
        Enhance.gdprApplies = false;
        CommonTheoremReach theoremReach = new CommonTheoremReach();
        theoremReach.setDataConsent(DataConsent.Status.OPTED_OUT, DataConsent.Type.API);
        theoremReach.initializeSdk();
        // A pause passing the foreground activity must not start the TheoremReach SDK either.
        theoremReach.activityOnPause(Enhance.foregroundActivity);

        // getInstance stays null only because reset cleared the singletons, so a null here means
        // neither SDK was created in this test.
        assertNull(TapResearch.getInstance());
        assertFalse(tapResearch.isConfigured());
        assertNull(TheoremReach.getInstance());
        assertFalse(theoremReach.isConfigured());
    }
}
