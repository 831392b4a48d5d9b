/*
 * Follows the scratch card from the home menu's offer list into the scratch screen against a local
 * backend, and scratches it with synthetic touch events. The intent captured from the home's tap
 * opens the screen twice. The first scratch hides the cover, shows a result dialog, credits 75
 * points and sends a completed status for the offer; the second finds the card already used. The
 * helpers treat the cover as the first child of the scratch area and the result as the title of
 * any RedeemDialogFragment that has a view.
 */
package com.syrira.syriraSDK.loyalty.ui.scratch;

import static com.syrira.syriraSDK.SdkTestHost.TOKEN;
import static com.syrira.syriraSDK.SdkTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.backend.BackendServer;
import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.SdkTestHost;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.ui.mainmenu.MainMenuActivity;
import com.syrira.syriraSDK.loyalty.ui.objective.RedeemDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The scratch card (job B17) as the home's scratch card opens it, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ScratchActivityTest {
    private BackendServer server;
    private Syrira syrira;

    @Before
    public void setUp() throws Exception {
        ValueAnimator.setDurationScale(0f);
        SdkTestHost.resetSdk();
        server = SdkTestHost.startBackend();
        syrira = SdkTestHost.startSession("player-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the home's scratch card and returns the intent it starts. */
    private Intent tapTheHomesScratchCard() throws Exception {
        // showLoyaltyView starts the home through the application, Robolectric records that
        // intent, and building from the intent gives the home exactly as the SDK opened it.
        syrira.showLoyaltyView("test_menu");
        MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The home is ready once its loading view is GONE, and only then is the offers list
        // filled.
        await("the home", () -> home.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        ((RecyclerView) home.findViewById(R.id.offers_list)).getChildAt(1).performClick();
        // The home's started intent is recorded rather than launched; it must target
        // ScratchActivity, and it is returned so open can build from it, more than once if needed.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ScratchActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ScratchActivity open(Intent intent) throws Exception {
        ScratchActivity screen = Robolectric.buildActivity(ScratchActivity.class, intent).setup().get();
        // The cover turns visible once the card's data is shown, and scratching can begin from
        // that point.
        await("the card", () -> cover(screen).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static View cover(ScratchActivity screen) {
        // The cover is the first child of the scratch area and is the layer the touches wipe.
        return ((ViewGroup) screen.findViewById(R.id.scratch_area)).getChildAt(0);
    }

    private static String text(ScratchActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A finger wiping the cover row by row. */
    private static void scratch(View cover) {
        // Every event shares one timestamp, so only the positions shape the gesture.
        long time = SystemClock.uptimeMillis();
        for (int row = 0; row < ScratchActivity.GRID; row++) {
            // Each row is crossed at its vertical middle: with a grid of 4 and a 100-pixel cover,
            // row 0 is crossed at y = 100 × 0.5 / 4 = 12.5.
            float y = cover.getHeight() * (row + 0.5f) / ScratchActivity.GRID;
            cover.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, y, 0));
            for (int step = 1; step <= 8; step++) {
                // Eight moves cross the width, and subtracting 1 keeps the last point at width -
                // 1, inside the view; for an 80-pixel cover the x values run 9, 19, and so on up
                // to 79.
                cover.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, cover.getWidth() * step / 8f - 1, y, 0));
            }
            // Lifting the finger at the right edge ends each row's stroke before the next row
            // starts with a new down event.
            cover.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, cover.getWidth() - 1, y, 0));
        }
    }

    private static String resultTitle(ScratchActivity screen) {
        // Returns null while no RedeemDialogFragment has a view, so await can poll for the result.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof RedeemDialogFragment && f.getView() != null) {
                return ((TextView) f.getView().findViewById(R.id.title_text_view)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void aScratchedCardRevealsItsRewardAndUpdatesItsStatus() throws Exception {
        String syriraId = syrira.sSessionHandler.getString("syrira_id");
        Intent intent = tapTheHomesScratchCard();
        ScratchActivity screen = open(intent);
        // The title and the prize under the cover are already set before any scratching.
        assertEquals("Scratch and win", text(screen, R.id.title_text_view));
        assertEquals("75 points", text(screen, R.id.reward_text));

        scratch(cover(screen));
        // The cover is hidden during the touch events themselves, so this is checked with no wait.
        assertEquals(View.GONE, cover(screen).getVisibility());
        await("the result", () -> resultTitle(screen) != null);
        assertEquals("Well done!", resultTitle(screen));
        // The revealed 75 points are already on the server when the result dialog shows.
        assertEquals(75, server.points(syriraId));
        // The status reaches the server as a WP_TACTIC_STATUS_UPDATE_COMMAND event whose payload
        // names the offer and the status completed; the poll scans every events request received
        // so far.
        await("the status on the server", () -> server.received("sdk/events").stream().anyMatch(e ->
                "WP_TACTIC_STATUS_UPDATE_COMMAND".equals(e.optString("type"))
                        && "offer-scratch".equals(e.optJSONObject("payload").optString("offerId"))
                        && "completed".equals(e.optJSONObject("payload").optString("status"))));

        // Scratched once, the card holds nothing more.
        ScratchActivity again = open(intent);
        scratch(cover(again));
        // A reused card shows no prize, the balance stays at 75, and no result dialog appears.
        assertEquals("No prize this time", text(again, R.id.reward_text));
        assertEquals(75, server.points(syriraId));
        assertTrue(resultTitle(again) == null);
    }
}
