/*
 * Tests the loyalty home screen under Robolectric, starting each test from a reset SDK, a fresh
 * backend and a session for "player-1". A test opens the home through showLoyaltyView, takes the
 * intent that call started, and builds the activity from it. It then waits on the view tree or on
 * the events the server received. Some tests use serveHomes to swap the network layer's
 * fetchLoyaltyV2 for a proxy, so they choose the home JSON and its end times; every other call
 * still reaches the real API. Time moves by idling the paused main looper, and reflection, list
 * reordering and fragment detach/attach cover the edge cases.
 */
package com.syrira.syriraSDK.loyalty.ui.mainmenu;

import static com.syrira.syriraSDK.SdkTestHost.TOKEN;
import static com.syrira.syriraSDK.SdkTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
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
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPResizedText;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.model.WpObserverObject;
import com.syrira.syriraSDK.loyalty.model.loyalty.LoyaltyModel;
import com.syrira.syriraSDK.loyalty.model.loyalty.Offer;
import com.syrira.syriraSDK.loyalty.model.start.LoyTheme;
import com.syrira.syriraSDK.loyalty.model.start.Popup;
import com.syrira.syriraSDK.loyalty.ui.objective.ObjectivePendingDialog;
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
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.IntFunction;

/**
 * The loyalty home (jobs B9, B10) as showLoyaltyView opens it, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {
    /**
     * Read by shadowOf in openHome, where Robolectric records started activities instead of
     * launching them.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private Syrira syrira;

    @Before
    public void setUp() throws Exception {
        // Animations off, as a device can set them: the star particles' endless animation would
        // keep the paused main looper busy for ever.
        ValueAnimator.setDurationScale(0f);
        // The reset comes first, so the backend and the session are started against a fresh SDK.
        SdkTestHost.resetSdk();
        server = SdkTestHost.startBackend();
        syrira = SdkTestHost.startSession("player-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Set only by openHome, so a test can drive the home's lifecycle later, as the first test does
     * when it closes the home.
     */
    private ActivityController<MainMenuActivity> controller;

    /**
     * Opening the home takes three steps: showLoyaltyView asks for the activity, the test takes
     * the intent Robolectric recorded and checks that it targets MainMenuActivity, and setup()
     * builds the activity and brings it to the resumed state.
     */
    private MainMenuActivity openHome() {
        syrira.showLoyaltyView("test_menu");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainMenuActivity.class, intent).setup();
        return controller.get();
    }

    /** The title of the dialog the home shows, once it has one; null before. */
    private static String popupTitle(MainMenuActivity home) {
        // Returns the title of the first RedeemDialogFragment that already has a view; a dialog
        // that is added but not yet inflated is skipped, so callers poll until it shows.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof RedeemDialogFragment && f.getView() != null) {
                return ((WPResizedText) f.getView().findViewById(R.id.title_text_view)).getText().toString();
            }
        }
        return null;
    }

    private static String text(MainMenuActivity home, int id) {
        // Assumes the view with this id is a WPResizedText; any other type throws
        // ClassCastException.
        return ((WPResizedText) home.findViewById(id)).getText().toString();
    }

    @Test
    public void theHomeShowsTheServersPointsAndOffers() throws Exception {
        // The action earns the points, and the wait makes sure the server has 100 for this
        // player's id before the home loads, which gives the "100 points" and "+100 since your
        // last visit" texts checked below.
        syrira.trackAction("LEVEL_COMPLETE", null);
        await("the points on the server", () -> server.points(syrira.sSessionHandler.getString("syrira_id")) == 100);
        // Tracked before the home opens, so the LOY_ICON_DISPLAY analytics event can be awaited
        // further down.
        syrira.trackLoyIconDisplay("test_menu");

        MainMenuActivity home = openHome();
        // The loading view turning GONE is the sign that the home's data is bound.
        await("the home", () -> home.findViewById(R.id.loading_view).getVisibility() == View.GONE);

        assertEquals("100 points", text(home, R.id.points_text));
        assertEquals("+100 since your last visit", text(home, R.id.latest_points_text));
        RecyclerView cards = home.findViewById(R.id.offers_list);
        RecyclerView howTo = home.findViewById(R.id.how_to_list);
        // Four offer cards and two how-to rows are what the backend serves for this player.
        assertEquals(4, cards.getAdapter().getItemCount());
        assertEquals(2, howTo.getAdapter().getItemCount());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.featured_container) instanceof FeaturedFragment);
        assertEquals("Active now", text(home, R.id.active_time_text));
        await("the icon display on the server", () -> server.received("sdk/analytics").stream()
                .anyMatch(e -> "LOY_ICON_DISPLAY".equals(e.optString("type"))));

        // Closing the home through pause, stop and destroy must send a LOY_VIEW_CLOSE event for
        // the Home screen and clear sLoyaltyShown, or showLoyaltyView could not open the menu
        // again.
        controller.pause().stop().destroy();
        await("the home's visit on the server", () -> server.received("sdk/analytics").stream()
                .anyMatch(e -> "LOY_VIEW_CLOSE".equals(e.optString("type")) && "Home".equals(e.optJSONObject("payload").optString("screen"))));
        assertFalse("the menu may open again", syrira.sLoyaltyShown);
    }

    @Test
    public void aTapOnTheFeaturedOfferOpensItsPopup() throws Exception {
        MainMenuActivity home = openHome();
        // featured_view exists only once the featured fragment has inflated its layout.
        await("the featured offer", () -> home.findViewById(R.id.featured_view) != null);
        home.findViewById(R.id.featured_view).performClick();
        // The title is checked for non-empty as well, because the dialog's view can exist while
        // its title text is still "".
        await("the popup", () -> popupTitle(home) != null && !popupTitle(home).isEmpty());
        assertEquals("Happy hour", popupTitle(home));
        View popup = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RedeemDialogFragment).findFirst().get().getView();
        assertEquals("Every level you finish in the next hour earns double points.",
                ((WPTextView) popup.findViewById(R.id.description_text_view)).text);
        // Opening the popup must also have queried the items, which shows as a WP_LOY_ITEMS_QUERY
        // event on the server.
        assertTrue(server.received("sdk/events").stream().anyMatch(e -> "WP_LOY_ITEMS_QUERY".equals(e.optString("type"))));
    }

    @Test
    public void aFailedLoadShowsTheErrorDialog() throws Exception {
        // With the server down before the home opens, the load fails and the home shows a
        // RedeemDialogFragment titled "No connection".
        server.stop();
        MainMenuActivity home = openHome();
        await("the error dialog", () -> popupTitle(home) != null);
        assertEquals("No connection", popupTitle(home));
    }

    @Test
    public void withoutALoyaltyThemeAFailedLoadStillOpensTheErrorDialog() throws Exception {
        server.stop();
        // An empty LoyTheme replaces the configured one; the test only checks that the error
        // dialog still opens, not its title.
        LoyaltyManager.getInstance().config = new LoyTheme();
        MainMenuActivity home = openHome();
        await("the error dialog", () -> popupTitle(home) != null);
    }

    @Test
    public void anOffersCountdownRunsUntilItStartsAndThenItIsActive() throws Exception {
        MainMenuActivity home = openHome();
        await("the home", () -> home.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        // The first card is the offer whose start lies ahead, so its countdown label and overlay
        // can be watched.
        View card = ((RecyclerView) home.findViewById(R.id.offers_list)).getChildAt(0);
        WPResizedText countdown = card.findViewById(R.id.tactic_count_down);
        // The ticker fills the labels once a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The pattern allows "1 hour", "1 hour 29 minutes" or "1 hour 30 minutes", so the check
        // holds whichever side of a minute boundary the first tick falls on.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("1 hour( 29 minutes| 30 minutes)?"));
        // The overlay covers the card while the offer has not started.
        assertEquals(View.VISIBLE, card.findViewById(R.id.overlay).getVisibility());

        // Bring the start near: each card counts to the time it registered with.
        FeaturedViewModel viewModel = new ViewModelProvider(home).get(FeaturedViewModel.class);
        for (Object registered : viewModel.countdownObservers.observers.values()) {
            ((WpObserverObject) registered).timeLeft = System.currentTimeMillis() + 1500;
        }
        // Each turn gives the ticker a second of looper time and sleeps a little real time; after
        // ten real seconds the loop gives up, and the assertion below then fails instead of the
        // test hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!countdown.getText().toString().equals("Active now") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(250);
        }
        assertEquals("Active now", countdown.getText().toString());
        // Once the countdown ends, the overlay is hidden and the view model's first offer carries
        // the status "active".
        assertEquals(View.INVISIBLE, card.findViewById(R.id.overlay).getVisibility());
        assertEquals("active", viewModel.cardOffers.getValue().get(0).getStatus());
    }

    /** A featured objective whose current group is in the given state until the given epoch second. */
    private static String objectiveHome(String status, long until) {
        // Templates for String.format: a localized en_US text, a solid colour fill with 8 corner
        // radius, and an image.
        String text = "{\"type\": \"TEXT\", \"text\": {\"en_US\": \"%s\"}}";
        String color = "{\"type\": \"COLOR\", \"style\": {\"color\": {\"type\": \"solid\", \"colors\": [\"%s\"]}, \"shape\": {\"cornerRadius\": 8}}}";
        String icon = "{\"type\": \"IMAGE\", \"url\": {\"en_US\": [\"loyalty/objectives.png\"]}}";
        // The single tactic "obj" fills the featured section, and it and its group end at the same
        // epoch second. Its two steps, one claimed and one locked, give 1 of 2 done: "1/2 done"
        // and "50%". The pending detail view has an empty timer text.
        return "{\"balances\": {\"points\": {\"current\": 10, \"total\": 10}}, \"card\": {\"sections\": ["
                + "{\"type\": \"HeaderSection\", \"components\": [{\"name\": \"REWARD_POINTS\"}]},"
                + "{\"type\": \"FeaturedSection\", \"components\": [{\"name\": \"F\", \"data\": {\"ids\": [\"obj\"]}}]}]},"
                + "\"tactics\": [{\"id\": \"obj\", \"type\": \"OBJECTIVES\", \"status\": \"active\", \"timeLeft\": " + until + ","
                + " \"groups\": [{\"status\": \"" + status + "\", \"timeLeft\": " + until + ","
                + "  \"steps\": [{\"reward\": {\"status\": \"claimed\"}}, {\"reward\": {\"status\": \"locked\"}}],"
                + "  \"assets\": {\"featuredView\": {\"background\": " + String.format(color, "#1565C0") + ", \"icon\": " + icon + ","
                + "   \"unlockedMessage\": " + String.format(text, "$$CURRENT$$/$$TOTAL$$ done") + ","
                + "   \"infoBox\": {\"background\": " + String.format(color, "#0D47A1") + ", \"timerIcon\": " + icon
                + ", \"description\": " + String.format(text, "View more") + "},"
                + "   \"header\": {\"background\": " + String.format(color, "#1E88E5") + ", \"title\": " + String.format(text, "Weekly objectives")
                + ", \"completed\": {\"title\": " + String.format(text, "All done") + "}}},"
                + "  \"detailView\": {\"pending\": {\"title\": " + String.format(text, "Reward on its way")
                + ", \"timer\": " + String.format(text, "") + "}}}}]}]}";
    }

    /**
     * The home comes from here instead of the server: the nth load gets homes.apply(n). Returns
     * the count of loads.
     */
    private int[] serveHomes(IntFunction<String> homes) {
        // The real API is kept so that every call except fetchLoyaltyV2 still goes to it.
        SyriraApi api = syrira.networkManager;
        // A one-element array, so the handler lambda can count loads and the test can read the
        // count afterwards.
        int[] loads = new int[1];
        syrira.networkManager = (SyriraApi) Proxy.newProxyInstance(SyriraApi.class.getClassLoader(), new Class<?>[]{SyriraApi.class},
                (proxy, method, args) -> {
                    if (!method.getName().equals("fetchLoyaltyV2")) {
                        return method.invoke(api, args);
                    }
                    // The post-increment hands 0 to the first load, 1 to the second, and so on.
                    String home = homes.apply(loads[0]++);
                    // The callback is posted to the main looper, not called at once, so the result
                    // arrives as a real network answer would, when the test idles the looper;
                    // args[1] is taken to be the callback.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            ((ApiCallback<Object>) args[1]).onSuccess(JsonMapper.fromJson(LoyaltyModel.class, new JSONObject(home)), new NetworkResponse(200, home));
                        } catch (Exception e) {
                            // A home string that fails to parse fails the test instead of being
                            // dropped.
                            throw new AssertionError(e);
                        }
                    });
                    return null;
                });
        return loads;
    }

    @Test
    public void theObjectivesCardClearsItselfWhenItsTimeIsUpAndTheHomeLoadsAgain() throws Exception {
        // Five seconds ahead in epoch seconds; only the first load is "unlocked", and every later
        // load is "completed".
        long end = System.currentTimeMillis() / 1000 + 5;
        int[] loads = serveHomes(n -> objectiveHome(n == 0 ? "unlocked" : "completed", end));
        MainMenuActivity home = openHome();
        await("the objectives card", () -> home.findViewById(R.id.unlocked_title) != null);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.featured_container) instanceof FeaturedObjectiveFragment);
        // "$$CURRENT$$/$$TOTAL$$ done" filled from one claimed step out of two.
        assertEquals("1/2 done", ((WPTextView) home.findViewById(R.id.unlocked_title)).text);
        assertEquals("50%", ((WPTextView) home.findViewById(R.id.progress_percentage_text)).text);

        // Six seconds of looper time pass the five-second end, so the card clears itself and asks
        // for the home again. The second load is the "completed" one, which gives two loads and
        // the "All done" header with its footer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        await("the completed card", () -> home.findViewById(R.id.footer_text) != null);
        assertEquals(2, loads[0]);
        assertEquals("All done", ((WPTextView) home.findViewById(R.id.group_title_textView)).text);
    }

    /** Taps the pending objectives card and returns the dialog it opens. */
    private static Fragment pendingDialog(MainMenuActivity home) throws Exception {
        // footer_timer_text marks the objectives card as shown before the tap; the array lets the
        // await lambda keep the dialog it found.
        await("the objectives card", () -> home.findViewById(R.id.footer_timer_text) != null);
        home.findViewById(R.id.container).performClick();
        Fragment[] dialog = new Fragment[1];
        await("the pending dialog", () -> (dialog[0] = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ObjectivePendingDialog && f.getView() != null).findFirst().orElse(null)) != null);
        return dialog[0];
    }

    @Test
    public void aPendingObjectiveOpensItsPendingDialog() throws Exception {
        // Pending, ending 1800 seconds from now.
        serveHomes(n -> objectiveHome("pending", System.currentTimeMillis() / 1000 + 1800));
        Fragment dialog = pendingDialog(openHome());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View view = dialog.getView();
        assertEquals("Reward on its way", ((WPResizedText) view.findViewById(R.id.title_text_view)).getText().toString());
        String timer = ((WPTextView) view.findViewById(R.id.pending_time_text_view)).text;
        // After one second of ticking, a 30-minute wait shows as 00:29 and some seconds.
        assertTrue(timer, timer.matches("00:29:\\d\\d"));
    }

    @Test
    public void aPendingDialogGivenTheOffersAgainRunsOnlyTheLatestCountdown() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // The first load's group ends in 8 seconds and the second's in 30 minutes.
        serveHomes(n -> objectiveHome("pending", n == 0 ? now + 8 : now + 1800));
        MainMenuActivity home = openHome();
        Fragment dialog = pendingDialog(home);
        // A second load hands the open dialog new offers; ten seconds of idling then pass the
        // first end, and the dialog must stay added because only the latest countdown may close
        // it.
        new ViewModelProvider(home).get(FeaturedViewModel.class).loadHome();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue("the first countdown's end closes nothing", dialog.isAdded());
    }

    @Test
    public void aPendingDialogOpensWithAThemeWhosePopupHasNoButton() throws Exception {
        // Reflection clears the button of the theme's popup, since the test has no other way to
        // set it to null.
        Field button = Popup.class.getDeclaredField("button");
        button.setAccessible(true);
        button.set(LoyaltyManager.getInstance().config.getLoyalty().getPopup(), null);
        serveHomes(n -> objectiveHome("pending", System.currentTimeMillis() / 1000 + 1800));
        View view = pendingDialog(openHome()).getView();
        assertEquals("Reward on its way", ((WPResizedText) view.findViewById(R.id.title_text_view)).getText().toString());
    }

    @Test
    public void anObjectiveWhoseGroupTimeIsUpShowsTheGroupsStateNotTheOffers() throws Exception {
        long offerEnd = System.currentTimeMillis() / 1000 + 1800;
        // replaceFirst changes only the first "timeLeft": -1, which is the tactic's, so the offer
        // runs for 30 more minutes while its group's time is already up at -1.
        serveHomes(n -> objectiveHome("pending", -1).replaceFirst("\"timeLeft\": -1", "\"timeLeft\": " + offerEnd));
        MainMenuActivity home = openHome();
        await("the objectives card", () -> home.findViewById(R.id.group_title_textView) != null);
        // footer_text appears only on the pending card whose time has passed.
        assertTrue("the pending card past its time", home.findViewById(R.id.footer_text) != null);
        assertEquals("Weekly objectives", ((WPTextView) home.findViewById(R.id.group_title_textView)).text);
    }

    @Test
    public void anObjectiveHeaderTakesItsOwnGradient() throws Exception {
        long end = System.currentTimeMillis() / 1000 + 1800;
        // The header background becomes a two-colour linear gradient instead of the solid #1E88E5
        // fill.
        serveHomes(n -> objectiveHome("unlocked", end).replace("\"solid\", \"colors\": [\"#1E88E5\"]", "\"linear\", \"colors\": [\"#1E88E5\", \"#0D47A1\"]"));
        MainMenuActivity home = openHome();
        await("the objectives card", () -> home.findViewById(R.id.unlocked_title) != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.header_item_background).getVisibility());
    }

    /** Takes the featured card's view down and builds it again, as a return from the back stack does. */
    private static void rebuildFeaturedView(MainMenuActivity home) {
        // Detach destroys the fragment's view and attach builds it again; commitNow applies both
        // before the method returns.
        Fragment featured = home.getSupportFragmentManager().findFragmentById(R.id.featured_container);
        home.getSupportFragmentManager().beginTransaction().detach(featured).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(featured).commitNow();
    }

    @Test
    public void aRebuiltFeaturedOfferViewIsBoundAgain() throws Exception {
        MainMenuActivity home = openHome();
        await("the featured offer", () -> home.findViewById(R.id.featured_view_description) != null
                && home.findViewById(R.id.featured_view_description).getVisibility() == View.VISIBLE);
        rebuildFeaturedView(home);
        // A click listener on the new featured_view shows the rebuilt view was bound again.
        await("the featured offer again", () -> home.findViewById(R.id.featured_view).hasOnClickListeners());
    }

    @Test
    public void aRebuiltQuestMapIsShownAgain() throws Exception {
        // The "quester" tag makes the home show the quest map; the wait makes sure the server has
        // the tag before the home loads.
        syrira.addTag("quester");
        await("the tag on the server", () -> server.received("sdk/events").stream()
                .anyMatch(e -> "quester".equals(e.optJSONObject("payload").optString("tag"))));
        MainMenuActivity home = openHome();
        await("the quest map", () -> home.findViewById(R.id.space_new) != null
                && home.findViewById(R.id.space_new).getVisibility() == View.VISIBLE);
        rebuildFeaturedView(home);
        await("the quest map again", () -> home.findViewById(R.id.space_new).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aCountdownEndingAfterTheCardsWereReorderedActivatesItsOwnOffer() throws Exception {
        MainMenuActivity home = openHome();
        await("the home", () -> home.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        FeaturedViewModel viewModel = new ViewModelProvider(home).get(FeaturedViewModel.class);
        // A copy of the offers is reversed and handed to the adapter, so the cards now sit in a
        // different order than the one they registered their countdowns in.
        List<Offer> offers = new ArrayList<>(viewModel.cardOffers.getValue());
        Offer first = offers.get(0);
        Collections.reverse(offers);
        ((OffersAdapter) ((RecyclerView) home.findViewById(R.id.offers_list)).getAdapter()).setOffers(offers);
        // Every countdown is set to end at once, and notifyObservers runs them on the spot, so the
        // status can be checked on the next line.
        for (Object registered : viewModel.countdownObservers.observers.values()) {
            ((WpObserverObject) registered).timeLeft = 0;
        }
        viewModel.countdownObservers.notifyObservers();
        // The offer first in the old order must be the one activated, not whichever card now holds
        // its old position.
        assertEquals("active", first.getStatus());
    }

    @Test
    public void aCardWithoutAssetsIsListed() throws Exception {
        // One SCRATCH tactic with no assets at all, in a carousel section; the list must still
        // show one row for it.
        serveHomes(n -> "{\"card\": {\"sections\": [{\"type\": \"CardsCarouselSection\", \"components\": [{\"name\": \"C\", \"data\": {\"ids\": [\"x\"]}}]}]},"
                + " \"tactics\": [{\"id\": \"x\", \"type\": \"SCRATCH\", \"status\": \"active\"}]}");
        MainMenuActivity home = openHome();
        await("the card", () -> ((RecyclerView) home.findViewById(R.id.offers_list)).getChildCount() == 1);
    }

    @Test
    public void anObjectiveWithAWeekOrMoreLeftShowsItsEndDate() throws Exception {
        // Ten days ahead, past the one-week mark, so the timer ends with the end date in "MMM dd,
        // yyyy" for the default locale.
        long end = System.currentTimeMillis() / 1000 + TimeUnit.DAYS.toSeconds(10);
        serveHomes(n -> objectiveHome("unlocked", end));
        MainMenuActivity home = openHome();
        await("the objectives card's timer", () -> home.findViewById(R.id.footer_timer_text) != null
                && !((WPTextView) home.findViewById(R.id.footer_timer_text)).text.isEmpty());
        String timer = ((WPTextView) home.findViewById(R.id.footer_timer_text)).text;
        assertTrue(timer, timer.endsWith(new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(new Date(end * 1000))));
    }
}
