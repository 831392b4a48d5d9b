package com.syrira.syriraSDK.loyalty.ui.objectives;

import static com.syrira.syriraSDK.SdkTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.backend.BackendServer;
import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.SdkTestHost;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPResizedText;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.ui.objective.RedeemDialogFragment;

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
        String syriraId = syrira.sSessionHandler.getString("syrira_id");
        syrira.trackAction("LEVEL_COMPLETE", null);
        await("the points", () -> server.points(syriraId) == 100);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The row with this title; null when there is none. */
    private static View row(ObjectivesActivity screen, String title) {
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
        assertEquals("[coins_200 x200]", handedOut.toString());

        // OK starts the screen again, which shows the step among the claimed ones
        dialog(screen).findViewById(R.id.ok_button).performClick();
        ObjectivesActivity again = Robolectric.buildActivity(ObjectivesActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        RecyclerView list = again.findViewById(R.id.recycler_view);
        await("the claimed section", () -> list.getAdapter().getItemCount() == 6);
        list.scrollToPosition(5);
        await("the claimed step", () -> row(again, "Finish a level") != null);
        assertEquals(View.VISIBLE, row(again, "Finish a level").findViewById(R.id.objective_claimed_image).getVisibility());
    }
}
