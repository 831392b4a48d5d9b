/*
 * Tests the spend-points screen and the reward-group details screen with Robolectric against a
 * local backend, and before every test a tracked action raises the player's balance. Most tests
 * open the details for the group "group-gems", poll with await until both reward rows are laid
 * out, and tap a row's claim button. They then follow the confirm and result dialogs and check the
 * balance both on screen and on the server. The last test builds the screen with an empty theme
 * and drives its view model directly.
 */
package com.syrira.syriraSDK.loyalty.ui.rewarddetails;

import static com.syrira.syriraSDK.SdkTestHost.TOKEN;
import static com.syrira.syriraSDK.SdkTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.backend.BackendServer;
import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.SdkTestHost;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.analytics.tracking.model.AnalyticsEvent;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPResizedText;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.model.loyalty.LoyaltyModel;
import com.syrira.syriraSDK.loyalty.model.start.LoyTheme;
import com.syrira.syriraSDK.loyalty.ui.objective.RedeemDialogFragment;
import com.syrira.syriraSDK.loyalty.ui.spendpoints.SpendPointsActivity;
import com.syrira.syriraSDK.network.request.NetworkResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Spend points and a reward group's details (jobs B14, B15) against the backend replacement: the
 * user has 100 points; the gems group has a pouch for 100 points and a chest for 5,000.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardDetailsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private Syrira syrira;
    private String syriraId;

    @Before
    public void setUp() throws Exception {
        // With animator durations at zero, dialogs appear and go away with no animation delay.
        ValueAnimator.setDurationScale(0f);
        SdkTestHost.resetSdk();
        server = SdkTestHost.startBackend();
        syrira = SdkTestHost.startSession("player-1");
        syriraId = syrira.sSessionHandler.getString("syrira_id");
        // The LEVEL_COMPLETE action is what gives the player points here; waiting until the server
        // reports 100 means every test starts from that balance and does not race the event.
        syrira.trackAction("LEVEL_COMPLETE", null);
        await("the points", () -> server.points(syriraId) == 100);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RewardDetailsActivity open() throws Exception {
        RewardDetailsActivity details = Robolectric.buildActivity(RewardDetailsActivity.class,
                RewardDetailsActivity.createIntent(app, "group-gems", 100)).setup().get();
        RecyclerView list = details.findViewById(R.id.recycler_view);
        // The two children are the pouch row at index 0 and the chest row at index 1, and the
        // tests below tap them in that order.
        await("the rewards", () -> list.getChildCount() == 2);
        return details;
    }

    private static RedeemDialogFragment dialog(RewardDetailsActivity details) {
        // The dialog is looked up by its tag and must be visible, so a dismissed or hidden dialog
        // counts as absent and await keeps polling.
        Fragment f = details.getSupportFragmentManager().findFragmentByTag("redeem_tag");
        return f != null && f.getView() != null && f.isVisible() ? (RedeemDialogFragment) f : null;
    }

    private static String title(RedeemDialogFragment dialog) {
        // The title is how the tests tell the confirm dialog from the result dialog.
        return ((WPResizedText) dialog.getView().findViewById(R.id.title_text_view)).getText().toString();
    }

    private static View claimButton(RewardDetailsActivity details, int position) {
        // Finds the claim button inside the laid-out row at the given child index.
        return ((RecyclerView) details.findViewById(R.id.recycler_view)).getChildAt(position).findViewById(R.id.CButton);
    }

    @Test
    public void theSpendPointsScreenOpensTheTappedGroupsRewards() throws Exception {
        LoyaltyModel[] loyalty = new LoyaltyModel[1];
        // The loyalty data is fetched through the public API first because the spend-points screen
        // is built from its spend-points part; an error leaves loyalty[0] null, and the await
        // below times out.
        syrira.getLoyalty("2", new ApiCallback<LoyaltyModel>() {
            public void onSuccess(LoyaltyModel model, NetworkResponse response) { loyalty[0] = model; }
            public void onError(NetworkResponse response) { }
        });
        await("the loyalty data", () -> loyalty[0] != null);
        SpendPointsActivity spend = Robolectric.buildActivity(SpendPointsActivity.class,
                SpendPointsActivity.createIntent(app, loyalty[0].getSpendPoints())).setup().get();
        RecyclerView groups = spend.findViewById(R.id.recycler_view);
        // Two groups are listed, and the first is Gems.
        await("the reward groups", () -> groups.getChildCount() == 2);
        assertEquals("Gems", ((WPTextView) groups.getChildAt(0).findViewById(R.id.reward_group_title)).text);

        // The click posts its work to the main looper, so idling the looper runs the analytics
        // logging and the activity start before they are checked.
        groups.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The last stored analytics event must be the opening of the Gems reward group screen.
        AnalyticsEvent opened = LoyaltyManager.getInstance().analyticsTracker.eventStore.getLastEvent();
        assertEquals("LOY_VIEW_OPEN RewardGroup Gems", opened.type + " " + opened.screen + " " + opened.name);
        // Robolectric records the started intent instead of launching it; the intent must name the
        // details screen, and its "bundle" extra carries the tapped group's id.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RewardDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("group-gems", intent.getBundleExtra("bundle").getString("rewardGroupId"));
    }

    @Test
    public void aConfirmedRewardIsRedeemedAndTheBalanceGoesDown() throws Exception {
        // The registered redeem callback reports each redemption as completed straight away, so
        // the flow reaches its result dialog with no further host work.
        syrira.registerRedeemCallback((redeemable, id, amount) -> syrira.redemptionIsCompleted(true, id));
        RewardDetailsActivity details = open();
        assertEquals("You have 100 points", ((WPTextView) details.findViewById(R.id.points_textView)).text);

        claimButton(details, 0).performClick();
        // The confirm dialog shows the pouch's title, and nothing has been spent yet: the server
        // still holds 100.
        await("the confirm dialog", () -> dialog(details) != null && title(dialog(details)).equals("Gems pouch"));
        assertEquals(100, server.points(syriraId));

        dialog(details).getView().findViewById(R.id.ok_button).performClick();
        await("the result dialog", () -> dialog(details) != null && title(dialog(details)).equals("Well done!"));
        // Confirming spends the pouch's 100 points (100 - 100 = 0), and the result dialog replaces
        // the confirm dialog.
        assertEquals(0, server.points(syriraId));

        dialog(details).getView().findViewById(R.id.ok_button).performClick();
        // Closing the result dialog makes the screen show the new balance.
        await("the new balance", () -> "You have 0 points".equals(((WPTextView) details.findViewById(R.id.points_textView)).text));
    }

    @Test
    public void aRewardTheBalanceCannotAffordIsRefusedBeforeAnyCall() throws Exception {
        RewardDetailsActivity details = open();
        // The number of events requests received so far is the baseline for showing that the tap
        // sends none.
        int events = server.received("sdk/events").size();

        // Index 1 is the 5,000-point chest, which costs more than the 100 points the player holds.
        claimButton(details, 1).performClick();
        // The sleep gives any background request time to go out, and idling the looper for a
        // second runs posted work, so the checks below see everything the tap could have caused.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No dialog, no new events request and an unchanged balance together show that the app
        // refused the reward without calling the server.
        assertNull(dialog(details));
        assertEquals(events, server.received("sdk/events").size());
        assertEquals(100, server.points(syriraId));
    }

    @Test
    public void withoutTheThemesLoyaltySectionTheRewardsArriveAndTheScreenPauses() throws Exception {
        // An empty theme removes the loyalty section before the screen is built.
        LoyaltyManager.getInstance().config = new LoyTheme();
        ActivityController<RewardDetailsActivity> screen = Robolectric.buildActivity(RewardDetailsActivity.class,
                RewardDetailsActivity.createIntent(app, "group-gems", 100)).setup();
        // ViewModelProvider on the same activity returns that activity's own view model, so init
        // here loads the data the screen observes.
        RewardDetailsViewModel viewModel = new ViewModelProvider(screen.get()).get(RewardDetailsViewModel.class);
        viewModel.init("group-gems");
        // combinedData becoming non-null shows that the rewards arrive even without the theme's
        // loyalty section.
        await("the rewards", () -> viewModel.combinedData.getValue() != null);
        // Pausing after the data has arrived must not fail, and the list still has no adapter.
        screen.pause();
        assertNull("no list to show", ((RecyclerView) screen.get().findViewById(R.id.recycler_view)).getAdapter());
    }
}
