/*
 * Drives the quest details screen through Robolectric against a local backend that each test
 * starts, checking both the rendered rows and the balance the server keeps for the session's
 * player. Each test builds the activity for the quest "offer-quest" at stage index 0, polls with
 * await until rows or dialogs appear, and taps buttons as a user would. The list is a
 * ConcatAdapter: position 0 is the group header, and positions 1 and 2 are the two steps. The last
 * test swaps in an empty theme before building the screen.
 */
package com.syrira.syriraSDK.loyalty.ui.quest;

import static com.syrira.syriraSDK.SdkTestHost.TOKEN;
import static com.syrira.syriraSDK.SdkTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.animation.ValueAnimator;
import android.app.Application;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.backend.BackendServer;
import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.SdkTestHost;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.model.RedemptionCompleteResultListener;
import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;
import com.syrira.syriraSDK.loyalty.model.start.LoyTheme;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;
import com.syrira.syriraSDK.loyalty.redemption.QuestRedemption;
import com.syrira.syriraSDK.loyalty.ui.objective.RedeemDialogFragment;
import com.syrira.syriraSDK.network.request.NetworkResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The quest details (job B13) against the backend replacement: the quest's first stage has two
 * completed steps (50 points each) and a reward of 300 points once both are claimed.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestDetailsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private Syrira syrira;
    private String syriraId;

    @Before
    public void setUp() throws Exception {
        // Scaling animator durations to zero makes animations end at once, so dialogs and row
        // changes settle without the test waiting on animation time.
        ValueAnimator.setDurationScale(0f);
        SdkTestHost.resetSdk();
        server = SdkTestHost.startBackend();
        syrira = SdkTestHost.startSession("player-1");
        // The player's id lets server.points read this session's balance on the backend.
        syriraId = syrira.sSessionHandler.getString("syrira_id");
    }

    @After
    public void tearDown() {
        // setUp starts a new backend for every test, and @After runs even when a test fails, so no
        // server is left running into the next test.
        server.stop();
    }

    /** The quest as the home's quest map opens it on its first stage, once its steps are listed. */
    private QuestDetailsActivity open() throws Exception {
        QuestDetailsActivity quest = Robolectric.buildActivity(QuestDetailsActivity.class,
                QuestDetailsActivity.createIntent(app, "offer-quest", 0)).setup().get();
        // Three is the header plus the two steps.
        RecyclerView list = quest.findViewById(R.id.recycler_view);
        // The wait is for three laid-out children, not just three adapter items, because the tests
        // call findViewById on the rows as soon as this returns.
        await("the quest", () -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        return quest;
    }

    private static RedeemDialogFragment dialog(QuestDetailsActivity quest) {
        // Returns the first RedeemDialogFragment that has a view, or null, so callers can poll
        // with await until a dialog is on screen; a fragment without a view counts as absent.
        for (Fragment f : quest.getSupportFragmentManager().getFragments()) {
            if (f instanceof RedeemDialogFragment && f.getView() != null) {
                return (RedeemDialogFragment) f;
            }
        }
        return null;
    }

    private static View row(QuestDetailsActivity quest, int position) {
        // The position is a child index among the laid-out views, which lines up with the adapter
        // position because open waited for all three rows to be children; getChildAt returns null
        // for an index with no child.
        return ((RecyclerView) quest.findViewById(R.id.recycler_view)).getChildAt(position);
    }

    @Test
    public void aStepIsClaimedAndShownClaimedOnceTheDialogIsClosed() throws Exception {
        QuestDetailsActivity quest = open();
        // Before any claim, the first step's claim button is visible because both steps are
        // completed.
        assertEquals(View.VISIBLE, row(quest, 1).findViewById(R.id.CButton).getVisibility());

        row(quest, 1).findViewById(R.id.CButton).performClick();
        await("the claim's dialog", () -> dialog(quest) != null);
        // The step's 50 points are already on the server while the dialog is still open.
        assertEquals(50, server.points(syriraId));

        dialog(quest).getView().findViewById(R.id.ok_button).performClick();
        // getChildAt returns null whenever the list has no child at index 1, so the null check
        // keeps the poll from throwing while the list rebinds after the claim.
        await("the step claimed", () -> row(quest, 1) != null
                && row(quest, 1).findViewById(R.id.quest_step_claimed).getVisibility() == View.VISIBLE);
        // Once claimed, the step's button turns INVISIBLE, which keeps its space in the layout,
        // while the other step's button stays VISIBLE.
        assertEquals(View.INVISIBLE, row(quest, 1).findViewById(R.id.CButton).getVisibility());
        assertEquals(View.VISIBLE, row(quest, 2).findViewById(R.id.CButton).getVisibility());
    }

    @Test
    public void aCompletedGroupsRewardIsClaimedAsSoonAsTheQuestShowsIt() throws Exception {
        // Claim outcomes are collected in call order, and a refusal is stored with its status code
        // so that an unexpected one shows in the assertion message.
        List<String> claims = new ArrayList<>();
        // This QuestRedemption has an empty completion listener and is used only to start the two
        // step claims over the session's network manager before the screen exists.
        QuestRedemption redemption = new QuestRedemption(new RedemptionCompleteResultListener() {
            public void success(JSONObject result) { }
            public void failure(NetworkResponse response) { }
        }, syrira.networkManager);
        RedemptionStartResultListener<LoyTransaction> claimed = new RedemptionStartResultListener<LoyTransaction>() {
            public void success(LoyTransaction transaction) { claims.add(transaction.getRedeem().getRedemption().getStatus()); }
            public void failure(NetworkResponse response) { claims.add("refused " + response.statusCode); }
        };
        // The second claim starts only after the first one's callback, so the two step claims
        // reach the server one after the other.
        redemption.startQuest("quest-stage-1-map", claimed);
        await("the first step", () -> claims.size() == 1);
        redemption.startQuest("quest-stage-1-key", claimed);
        await("the second step", () -> claims.size() == 2);
        // Both step claims report the status complete, so the group is finished before the screen
        // opens.
        assertEquals("[complete, complete]", claims.toString());

        QuestDetailsActivity quest = open();
        // With both steps claimed, opening the screen claims the group's reward by itself; the
        // dialog appears without any tap.
        await("the group's claim", () -> dialog(quest) != null);
        // 400 is the two steps' 50 + 50 plus the group's 300.
        assertEquals(400, server.points(syriraId));

        dialog(quest).getView().findViewById(R.id.ok_button).performClick();
        await("the group claimed", () -> row(quest, 0) != null
                && row(quest, 0).findViewById(R.id.button_claimed).getVisibility() == View.VISIBLE);
        // Closing the dialog shows the header's claimed button and adds no points, so the balance
        // is still 400.
        assertEquals(400, server.points(syriraId));
    }

    @Test
    public void aRewardWithoutTextInTheLanguageShowsNoAmount() throws Exception {
        QuestDetailsActivity quest = open();
        // The header is the first adapter inside the ConcatAdapter, and its quest field is the
        // model the header row binds from.
        QuestAdapter header = (QuestAdapter) ((ConcatAdapter) ((RecyclerView) quest.findViewById(R.id.recycler_view)).getAdapter()).getAdapters().get(0);
        // Removing the en_US entry from the current group's reward description leaves the header
        // with no text in that language.
        header.quest.getQuestGroups().get(header.quest.getCurrentGroupIndex()).getReward().getAssets().getInfoView()
                .getDescription().getText().remove("en_US");
        // notifyDataSetChanged makes the header rebind from the changed model, and the poll waits
        // until the amount field's text is empty.
        header.notifyDataSetChanged();
        await("the header again", () -> ((WPTextView) row(quest, 0).findViewById(R.id.quest_group_amount)).text.isEmpty());
    }

    @Test
    public void theScreenOpensWithAThemeWithoutItsLoyaltySection() throws Exception {
        // An empty LoyTheme replaces the loyalty manager's config, so the screen is built with no
        // loyalty section in its theme.
        LoyaltyManager.getInstance().config = new LoyTheme();
        QuestDetailsActivity quest = Robolectric.buildActivity(QuestDetailsActivity.class,
                QuestDetailsActivity.createIntent(app, "offer-quest", 0)).setup().get();
        // Setup still completes, and the list is left with no adapter.
        assertNull("no list to show", ((RecyclerView) quest.findViewById(R.id.recycler_view)).getAdapter());
    }
}
