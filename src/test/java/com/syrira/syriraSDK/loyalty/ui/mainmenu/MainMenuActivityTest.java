package com.syrira.syriraSDK.loyalty.ui.mainmenu;

import static com.syrira.syriraSDK.SdkTestHost.TOKEN;
import static com.syrira.syriraSDK.SdkTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import com.syrira.syriraSDK.api.StartListener;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPResizedText;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.model.WpObserverObject;
import com.syrira.syriraSDK.loyalty.ui.objective.RedeemDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Locale;

/**
 * The loyalty home (jobs B9, B10) as showLoyaltyView opens it, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private Syrira syrira;

    @Before
    public void setUp() throws Exception {
        // Animations off, as a device can set them: the star particles' endless animation would
        // keep the paused main looper busy for ever.
        ValueAnimator.setDurationScale(0f);
        SdkTestHost.resetSdk();
        server = SdkTestHost.startBackend();
        syrira = Syrira.getInstance();
        boolean[] started = new boolean[1];
        syrira.setStartListener(new StartListener() {
            @Override
            public void onStartSuccess() {
                started[0] = true;
            }

            @Override
            public void onStartFailed(String message) {
            }
        });
        syrira.startSession(app, TOKEN, Locale.US, "player-1");
        await("the start handshake", () -> started[0]);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainMenuActivity openHome() {
        syrira.showLoyaltyView("test_menu");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainMenuActivity.class, intent).setup().get();
    }

    private static String text(MainMenuActivity home, int id) {
        return ((WPResizedText) home.findViewById(id)).getText().toString();
    }

    @Test
    public void theHomeShowsTheServersPointsAndOffers() throws Exception {
        syrira.trackAction("LEVEL_COMPLETE", null);
        await("the points on the server", () -> server.points(syrira.sSessionHandler.getString("syrira_id")) == 100);
        syrira.trackLoyIconDisplay("test_menu");

        MainMenuActivity home = openHome();
        await("the home", () -> home.findViewById(R.id.loading_view).getVisibility() == View.GONE);

        assertEquals("100 points", text(home, R.id.points_text));
        assertEquals("+100 since your last visit", text(home, R.id.latest_points_text));
        RecyclerView cards = home.findViewById(R.id.offers_list);
        RecyclerView howTo = home.findViewById(R.id.how_to_list);
        assertEquals(4, cards.getAdapter().getItemCount());
        assertEquals(2, howTo.getAdapter().getItemCount());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.featured_container) instanceof FeaturedFragment);
        assertEquals("Active now", text(home, R.id.active_time_text));
        await("the icon display on the server", () -> server.received("sdk/analytics").stream()
                .anyMatch(e -> "LOY_ICON_DISPLAY".equals(e.optString("type"))));
    }

    @Test
    public void aTapOnTheFeaturedOfferOpensItsPopup() throws Exception {
        MainMenuActivity home = openHome();
        await("the featured offer", () -> home.findViewById(R.id.featured_view) != null);
        home.findViewById(R.id.featured_view).performClick();
        RedeemDialogFragment[] popup = new RedeemDialogFragment[1];
        await("the popup", () -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof RedeemDialogFragment && f.getView() != null) popup[0] = (RedeemDialogFragment) f;
            }
            return popup[0] != null && ((WPResizedText) popup[0].getView().findViewById(R.id.title_text_view)).getText().length() > 0;
        });
        View view = popup[0].getView();
        assertEquals("Happy hour", ((WPResizedText) view.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals("Every level you finish in the next hour earns double points.",
                ((WPTextView) view.findViewById(R.id.description_text_view)).text);
    }

    @Test
    public void aFailedLoadShowsTheErrorDialog() throws Exception {
        server.stop();
        MainMenuActivity home = openHome();
        RedeemDialogFragment[] popup = new RedeemDialogFragment[1];
        await("the error dialog", () -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof RedeemDialogFragment && f.getView() != null) popup[0] = (RedeemDialogFragment) f;
            }
            return popup[0] != null;
        });
        assertEquals("No connection", ((WPResizedText) popup[0].getView().findViewById(R.id.title_text_view)).getText().toString());
    }

    @Test
    public void anOffersCountdownRunsUntilItStartsAndThenItIsActive() throws Exception {
        MainMenuActivity home = openHome();
        await("the home", () -> home.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        View card = ((RecyclerView) home.findViewById(R.id.offers_list)).getChildAt(0);
        WPResizedText countdown = card.findViewById(R.id.tactic_count_down);
        // The ticker fills the labels once a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("1 hour( 29 minutes| 30 minutes)?"));
        assertEquals(View.VISIBLE, card.findViewById(R.id.overlay).getVisibility());

        // Bring the start near: each card counts to the time it registered with.
        FeaturedViewModel viewModel = new ViewModelProvider(home).get(FeaturedViewModel.class);
        for (Object registered : viewModel.offerCache.observers.values()) {
            ((WpObserverObject) registered).timeLeft = System.currentTimeMillis() + 1500;
        }
        long end = System.currentTimeMillis() + 10000;
        while (!countdown.getText().toString().equals("Active now") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(250);
        }
        assertEquals("Active now", countdown.getText().toString());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.overlay).getVisibility());
        assertEquals("active", viewModel.cardOffers.getValue().get(0).getStatus());
    }
}
