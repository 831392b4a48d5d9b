/*
 * Tests the objectives screen under Robolectric, starting each test from a reset SDK, a fresh
 * backend and a player who already has 100 points. The first test claims a step through the host's
 * redeem callback, then rebuilds the screen from the intent its success dialog starts. The other
 * tests call the view model, the adapter or a proxied SyriraApi directly. They check that odd data
 * (missing steps, missing rewards, recycled rows) still renders, and that a redemption the server
 * completes at once ends the claim.
 */
package com.syrira.syriraSDK.loyalty.ui.objectives;

import static com.syrira.syriraSDK.SdkTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.backend.BackendServer;
import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.SdkTestHost;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPResizedText;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.model.loyalty.Group;
import com.syrira.syriraSDK.loyalty.model.loyalty.Item;
import com.syrira.syriraSDK.loyalty.model.loyalty.Step;
import com.syrira.syriraSDK.loyalty.model.redeemable.RedeemableModel;
import com.syrira.syriraSDK.loyalty.ui.objective.RedeemDialogFragment;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.network.request.SyriraApi;
import com.syrira.syriraSDK.utils.json.JsonMapper;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The objectives screen (job B12) against the backend replacement: a step claimed through the
 * redemption chain and the host app, and the offer's state after it.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectivesActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private Syrira syrira;

    @Before
    public void setUp() throws Exception {
        ValueAnimator.setDurationScale(0f);
        SdkTestHost.resetSdk();
        server = SdkTestHost.startBackend();
        syrira = SdkTestHost.startSession("player-1");
        // The player's id, needed to ask the server for that player's points.
        String syriraId = syrira.sSessionHandler.getString("syrira_id");
        syrira.trackAction("LEVEL_COMPLETE", null);
        // The 100 points are on the server before any test runs.
        await("the points", () -> server.points(syriraId) == 100);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The row with this title; null when there is none. */
    private static View row(ObjectivesActivity screen, String title) {
        // Only looks through the rows the list has attached, so a row scrolled out of view reads
        // as null.
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            WPTextView text = list.getChildAt(i).findViewById(R.id.objective_title);
            if (text != null && title.equals(text.text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View dialog(ObjectivesActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof RedeemDialogFragment && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void aStepTheHostHandsOutEndsInTheSuccessDialogAndShowsClaimedAfterwards() throws Exception {
        List<String> handedOut = new ArrayList<>();
        // The host callback records the sku and amount, then reports the redemption as completed,
        // which lets the chain go on to the success dialog.
        syrira.registerRedeemCallback((redeemable, redemptionId, amount) -> {
            handedOut.add(redeemable.getSku() + " x" + amount);
            syrira.redemptionIsCompleted(true, redemptionId);
        });
        ObjectivesActivity screen = Robolectric.buildActivity(ObjectivesActivity.class, ObjectivesActivity.newIntent(app, "offer-objectives")).setup().get();
        await("the objectives", () -> row(screen, "Finish a level") != null);
        assertEquals("Weekly objectives", ((WPResizedText) screen.findViewById(R.id.title_text_view)).getText().toString());
        row(screen, "Finish a level").findViewById(R.id.button_progress_or_claim).performClick();
        await("the result", () -> dialog(screen) != null);

        assertEquals("Well done!", ((WPResizedText) dialog(screen).findViewById(R.id.title_text_view)).getText().toString());
        // The backend rewards this step with 200 of coins_200.
        assertEquals("[coins_200 x200]", handedOut.toString());

        // OK starts the screen again, which shows the step among the claimed ones
        dialog(screen).findViewById(R.id.ok_button).performClick();
        // Robolectric records the restart instead of performing it, so the new screen is built
        // from that recorded intent.
        ObjectivesActivity again = Robolectric.buildActivity(ObjectivesActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        RecyclerView list = again.findViewById(R.id.recycler_view);
        // Six rows once the claimed section is listed; scrolling to the last row attaches it, so
        // row() can find it.
        await("the claimed section", () -> list.getAdapter().getItemCount() == 6);
        list.scrollToPosition(5);
        await("the claimed step", () -> row(again, "Finish a level") != null);
        assertEquals(View.VISIBLE, row(again, "Finish a level").findViewById(R.id.objective_claimed_image).getVisibility());
    }

    private static <T> T from(Class<T> type, String json) throws Exception {
        return JsonMapper.fromJson(type, new JSONObject(json));
    }

    @Test
    public void aGroupWithoutStepsOrAStepWithoutARewardIsShown() throws Exception {
        ObjectivesActivity screen = Robolectric.buildActivity(ObjectivesActivity.class, ObjectivesActivity.newIntent(app, "offer-objectives")).setup().get();
        await("the objectives", () -> row(screen, "Finish a level") != null);
        ObjectivesViewModel viewModel = new ViewModelProvider(screen).get(ObjectivesViewModel.class);
        RecyclerView list = screen.findViewById(R.id.recycler_view);

        // A locked group with two steps: one with no reward and one claimed.
        viewModel.selectedItem.setValue(from(Item.class, "{\"groups\": [{\"reward\": {\"status\": \"locked\"},"
                + " \"steps\": [{}, {\"reward\": {\"status\": \"claimed\"}}]}]}"));
        // Both the adapter count and the attached child count must reach 5, so every row is also
        // bound, not only counted.
        await("the step without a reward, and the claimed one", () -> list.getAdapter().getItemCount() == 5 && list.getChildCount() == 5);
        // The same group with no steps gives three rows.
        viewModel.selectedItem.setValue(from(Item.class, "{\"groups\": [{\"reward\": {\"status\": \"locked\"}}]}"));
        await("the group without steps", () -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
    }

    @Test
    public void aClaimTheServerCompletesAtOnceEndsTheClaim() throws Exception {
        // startRedeemable answers at once with a "complete" redemption, inside the call itself;
        // every other method returns null and does nothing.
        String started = "{\"redemption\": {\"id\": \"r\", \"status\": \"complete\"}}";
        SyriraApi api = (SyriraApi) Proxy.newProxyInstance(SyriraApi.class.getClassLoader(), new Class<?>[]{SyriraApi.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("startRedeemable")) {
                        ((ApiCallback<Object>) args[2]).onSuccess(from(RedeemableModel.class, started), new NetworkResponse(200, started));
                    }
                    return null;
                });
        // Built straight on the proxy, with no activity, and each answer is synchronous, so the
        // state can be asserted right after redeem returns.
        ObjectivesViewModel viewModel = new ObjectivesViewModel(api);
        viewModel.selectedIndex.setValue(1);
        viewModel.redeem("obj-level");
        assertFalse(viewModel.loading.getValue());
        // Ending the claim turns loading off and resets the selection from 1 to -1.
        assertEquals(-1, (int) viewModel.selectedIndex.getValue());
    }

    @Test
    public void aReusedStepRowWithoutProgressShowsTheLock() throws Exception {
        // The adapter is driven by hand, with no RecyclerView around it.
        ObjectivesStepsAdapter adapter = new ObjectivesStepsAdapter("en_US");
        adapter.group = from(Group.class, "{}");
        adapter.steps = Arrays.asList(from(Step.class, "{\"reward\": {\"status\": \"locked\", \"accumulators\": [{\"current\": 1, \"total\": 3}]}}"),
                from(Step.class, "{\"reward\": {\"status\": \"locked\"}}"));
        // View type 2 gives an ObjectiveViewHolder; the FrameLayout only serves as the parent for
        // inflation.
        ObjectivesStepsAdapter.ObjectiveViewHolder row = (ObjectivesStepsAdapter.ObjectiveViewHolder) adapter.onCreateViewHolder(new FrameLayout(app), 2);
        // Binding one holder twice reproduces recycling: first a step with progress 1 of 3, then
        // one with no accumulators, which must show the lock rather than keep the earlier state.
        adapter.onBindViewHolder(row, 1);
        adapter.onBindViewHolder(row, 2);
        assertEquals(View.VISIBLE, row.lockedButton.getVisibility());
    }
}
