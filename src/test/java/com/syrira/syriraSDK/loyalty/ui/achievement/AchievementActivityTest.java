/*
 * Drives AchievementActivity under Robolectric against a local backend, with animations set to
 * zero length and each session starting at 100 points. Most tests open the screen for one offer
 * and reward group, wait for the "First steps" row, click a row's claim button, and then wait for
 * a RedeemDialogFragment that has a view and read its texts. The host app's side is the redeem
 * callback each test registers: it records SKUs in handedOut and may complete the redemption. The
 * last two tests check the adapter and the view model directly.
 */
package com.syrira.syriraSDK.loyalty.ui.achievement;

import static com.syrira.syriraSDK.SdkTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.animation.ValueAnimator;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.syrira.backend.BackendServer;
import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.SdkTestHost;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPResizedText;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.model.loyalty.Reward;
import com.syrira.syriraSDK.loyalty.ui.achievement.tabs.HistoryTabFragment;
import com.syrira.syriraSDK.loyalty.ui.objective.RedeemDialogFragment;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.utils.json.JsonMapper;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The achievements screen (job B11) against the backend replacement: claims through the
 * redemption chain and the host app, refusals, the host's silence, the history tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * SKUs the host callback has received, in the order they arrived.
     */
    private final List<String> handedOut = new ArrayList<>();
    private BackendServer server;
    private Syrira syrira;
    private String syriraId;

    @Before
    public void setUp() throws Exception {
        // A duration scale of 0 makes animations finish immediately, so awaited views reach their
        // final state without delay.
        ValueAnimator.setDurationScale(0f);
        SdkTestHost.resetSdk();
        server = SdkTestHost.startBackend();
        syrira = SdkTestHost.startSession("player-1");
        syriraId = syrira.sSessionHandler.getString("syrira_id");
        earn(100);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * total is the cumulative balance to wait for, not the amount added. Each LEVEL_COMPLETE adds
     * 100, so calling earn(200) after setUp's earn(100) reaches 200.
     */
    private void earn(long total) throws InterruptedException {
        syrira.trackAction("LEVEL_COMPLETE", null);
        await("the points", () -> server.points(syriraId) == total);
    }

    /** The host app hands each item out at once. */
    private void hostHandsOut() {
        // Every item is reported as delivered right away, with success set to true.
        syrira.registerRedeemCallback((redeemable, redemptionId, amount) -> {
            handedOut.add(redeemable.getSku());
            syrira.redemptionIsCompleted(true, redemptionId);
        });
    }

    private AchievementActivity open() throws InterruptedException {
        // setup() takes the activity through create, start and resume.
        AchievementActivity screen = Robolectric.buildActivity(AchievementActivity.class, AchievementActivity.newIntent(
                app, "offer-achievements", new ArrayList<>(Arrays.asList("rg-achievements")))).setup().get();
        // The "First steps" row appearing is taken as the sign that the list has loaded.
        await("the achievements", () -> row(screen, "First steps") != null);
        return screen;
    }

    /** The row of the shown tab with this title; null when there is none. */
    private static View row(AchievementActivity screen, String title) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Only rows the RecyclerView has bound and laid out are children, so a title that is off
        // screen or not yet loaded returns null. A null list is also tolerated.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            WPTextView text = list.getChildAt(i).findViewById(R.id.textview_achievement_item_title);
            if (title.equals(text.text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static RedeemDialogFragment dialog(AchievementActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Only a dialog with a view counts, so one that is already torn down or not yet
            // created is skipped.
            if (f instanceof RedeemDialogFragment && f.getView() != null) {
                return (RedeemDialogFragment) f;
            }
        }
        return null;
    }

    private static String dialogText(AchievementActivity screen, int id) {
        View view = dialog(screen).getView().findViewById(id);
        // The view is read as a WPTextView if it is one and is otherwise cast to WPResizedText.
        // Any other view type throws ClassCastException.
        return view instanceof WPTextView ? ((WPTextView) view).text : ((WPResizedText) view).getText().toString();
    }

    private static void claim(AchievementActivity screen, String title) {
        // The row must already be shown, because a missing row causes a NullPointerException here.
        row(screen, title).findViewById(R.id.button_progress_or_claim).performClick();
    }

    @Test
    public void aClaimTheHostHandsOutEndsInTheSuccessDialogAndTakesItsPoints() throws Exception {
        hostHandsOut();
        // The balance is raised to 200 so the trophy can be paid for.
        earn(200);
        AchievementActivity screen = open();
        assertEquals("Achievements", ((WPResizedText) screen.findViewById(R.id.title_text_view)).getText().toString());
        claim(screen, "Golden trophy");
        await("the result", () -> dialog(screen) != null);

        assertEquals("Well done!", dialogText(screen, R.id.title_text_view));
        assertEquals("[golden_trophy]", handedOut.toString());
        // 200 minus 150 leaves 50; the refusal test below shows the trophy costs 150.
        assertEquals(50, server.points(syriraId));
    }

    @Test
    public void aClaimedRewardOfPointsShowsInTheHistoryTab() throws Exception {
        AchievementActivity screen = open();
        claim(screen, "Point collector");
        await("the result", () -> dialog(screen) != null);
        assertEquals("Well done!", dialogText(screen, R.id.title_text_view));
        // This reward grants points instead of costing them, so 100 rises to 150.
        assertEquals(150, server.points(syriraId));

        dialog(screen).getView().findViewById(R.id.ok_button).performClick();
        // Closing the dialog reloads the list, and the claimed reward drops out of the active tab.
        await("the reloaded list", () -> row(screen, "Point collector") == null);
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Tab 1 is history. The check waits until the history fragment fills frame_layout and
        // lists the claimed reward.
        await("the history", () -> screen.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof HistoryTabFragment
                && row(screen, "Point collector") != null);
        assertNotNull(row(screen, "Point collector").findViewById(R.id.imageview_tick));
    }

    @Test
    public void aClaimTheUserCannotAffordShowsTheServersRefusal() throws Exception {
        AchievementActivity screen = open();
        claim(screen, "Golden trophy");
        await("the refusal", () -> dialog(screen) != null);

        assertEquals("Not enough points", dialogText(screen, R.id.title_text_view));
        // With 100 points and a price of 150, the server asks for 50 more.
        assertEquals("You need 50 more points for this.", dialogText(screen, R.id.description_text_view));
        assertEquals(100, server.points(syriraId));
    }

    @Test
    public void aHostThatNeverAnswersEndsInTheTimeoutAndTheRefund() throws Exception {
        // This host records the item but never calls redemptionIsCompleted.
        syrira.registerRedeemCallback((redeemable, redemptionId, amount) -> handedOut.add(redeemable.getSku()));
        AchievementActivity screen = open();
        claim(screen, "First steps");
        await("the host's part", () -> !handedOut.isEmpty());
        // the SDK gives the host seven seconds
        await("the timeout", () -> dialog(screen) != null);

        assertEquals("Reward unavailable", dialogText(screen, R.id.title_text_view));
        // Once the timeout is reached the balance is back at 100.
        assertEquals(100, server.points(syriraId));
    }

    @Test
    public void aListUpdateOfRewardsWithoutProgressGoesThrough() throws Exception {
        // A locked reward whose accumulators list is empty, meaning it has no progress.
        String reward = "{\"id\": \"r\", \"status\": \"locked\", \"accumulators\": [], \"assets\": {\"infoView\": {"
                + "\"title\": {\"type\": \"TEXT\", \"text\": {\"en_US\": \"T\"}}, \"description\": {\"type\": \"TEXT\", \"text\": {\"en_US\": \"D\"}},"
                + " \"icon\": {\"type\": \"IMAGE\", \"url\": {\"en_US\": [\"i.png\"]}}}}}";
        AchievementAdapter adapter = new AchievementAdapter("en_US");
        // The same JSON is parsed twice, giving equal but separate objects. submitList diffs the
        // lists asynchronously, so the test waits until the current list holds the second
        // instance, which proves the update was applied.
        adapter.submitList(List.of(JsonMapper.fromJson(Reward.class, new JSONObject(reward))));
        List<Reward> update = List.of(JsonMapper.fromJson(Reward.class, new JSONObject(reward)));
        adapter.submitList(update);
        await("the update", () -> adapter.getCurrentList().get(0) == update.get(0));
    }

    @Test
    public void aDetailViewAnswerThatIsNoJsonStillShowsTheRewards() {
        AchievementViewModel viewModel = new AchievementViewModel(syrira.networkManager);
        // An observer keeps combined active while its source values are set below.
        viewModel.combined.observeForever(shown -> { });
        viewModel.activeRewards.setValue(new ArrayList<>());
        viewModel.historyRewards.setValue(new ArrayList<>());
        // A 200 response whose body is HTML instead of JSON must still leave combined with a
        // value.
        new DetailViewCallback(viewModel).onSuccess(null, new NetworkResponse(200, "<html>Service Unavailable</html>"));
        assertNotNull(viewModel.combined.getValue());
    }
}
