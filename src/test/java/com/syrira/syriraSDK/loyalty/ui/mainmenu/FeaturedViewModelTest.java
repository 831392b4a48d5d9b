/*
 * Tests FeaturedViewModel without a network. answering() builds a dynamic proxy of SyriraApi that
 * answers fetchLoyaltyV2 at once with a parsed home, so the tests read the LiveData values right
 * after loadHome. home() builds a home with four tactics and a card with header, featured,
 * cards-carousel and chips-carousel sections, where each component lists tactic ids. The store
 * keeps "old_points" across the view models in a test, and that stored value is what the
 * new-points rule is measured against.
 */
package com.syrira.syriraSDK.loyalty.ui.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.config.PreferencesStore;
import com.syrira.syriraSDK.loyalty.model.loyalty.LoyaltyModel;
import com.syrira.syriraSDK.loyalty.model.loyalty.Offer;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.network.request.SyriraApi;
import com.syrira.syriraSDK.utils.json.JsonMapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * FeaturedViewModel's rules: the card's sections split the offers, and only points gained since
 * the last load count as new.
 */
@RunWith(RobolectricTestRunner.class)
public class FeaturedViewModelTest {
    /**
     * Backed by a named SharedPreferences file of the Robolectric application.
     */
    private final PreferencesStore store = new PreferencesStore(RuntimeEnvironment.getApplication()
            .getSharedPreferences("featured-test", Context.MODE_PRIVATE));

    /** An api whose sdk/v2/loyalty answers with the given home. */
    private static SyriraApi answering(String home) {
        return (SyriraApi) Proxy.newProxyInstance(SyriraApi.class.getClassLoader(), new Class<?>[]{SyriraApi.class},
                (proxy, method, args) -> {
                    // Any other method does nothing and returns null. The callback is the call's
                    // second argument.
                    if (method.getName().equals("fetchLoyaltyV2")) {
                        ApiCallback<Object> callback = (ApiCallback<Object>) args[1];
                        // The callback gets the parsed model and a 200 response carrying the raw
                        // JSON.
                        callback.onSuccess(JsonMapper.fromJson(LoyaltyModel.class, new JSONObject(home)), new NetworkResponse(200, home));
                    }
                    return null;
                });
    }

    private static String home(long current, String header) {
        // current varies per test while total is fixed at 900. The header components are spliced
        // in as raw JSON text and may be empty.
        return "{\"balances\": {\"points\": {\"current\": " + current + ", \"total\": 900}},"
                + "\"tactics\": [{\"id\": \"a\", \"type\": \"HAPPY_HOUR\"}, {\"id\": \"b\", \"type\": \"SCRATCH\"},"
                + " {\"id\": \"c\", \"type\": \"EARN_POINTS\"}, {\"id\": \"d\", \"type\": \"QUEST\"}],"
                + "\"card\": {\"sections\": ["
                + " {\"type\": \"HeaderSection\", \"components\": [" + header + "]},"
                + " {\"type\": \"FeaturedSection\", \"components\": [{\"name\": \"F\", \"data\": {\"ids\": [\"d\"]}}]},"
                + " {\"type\": \"CardsCarouselSection\", \"components\": [{\"name\": \"C1\", \"data\": {\"ids\": [\"b\", \"a\"]}},"
                + "   {\"name\": \"C2\", \"data\": {\"ids\": [\"c\"]}}]},"
                + " {\"type\": \"ChipsCarouselSection\", \"components\": [{\"name\": \"X\", \"data\": {\"ids\": [\"a\"]}}, {\"name\": \"Y\"}]}]}}";
    }

    private static List<String> ids(List<Offer> offers) {
        List<String> ids = new ArrayList<>();
        for (Offer offer : offers) ids.add(offer.getId());
        return ids;
    }

    @Test
    public void theCardsSectionsSplitTheOffers() {
        FeaturedViewModel viewModel = new FeaturedViewModel(answering(home(50, "{\"name\": \"REWARD_POINTS\"}")), store);
        viewModel.loadHome();

        assertEquals(List.of("d"), ids(viewModel.featuredOffers.getValue()));
        // Carousel offers follow component order and then id order inside each component: C1 gives
        // b, a and C2 gives c.
        assertEquals(List.of("b", "a", "c"), ids(viewModel.cardOffers.getValue()));
        // This home has no how-to section at all.
        assertTrue("a section it lacks is empty", viewModel.howToOffers.getValue().isEmpty());
        // Component Y has no data, and that alone empties the chips section even though X names a.
        assertTrue("one component without ids empties its section", viewModel.chipOffers.getValue().isEmpty());
        assertEquals(Long.valueOf(50), viewModel.rewardPoints.getValue());
        // The header names only REWARD_POINTS, so no total is set.
        assertNull("the header does not ask for the total", viewModel.totalPoints.getValue());
        assertFalse(viewModel.loading.getValue());
    }

    @Test
    public void onlyPointsGainedSinceTheLastLoadAreNew() {
        String header = "{\"name\": \"LATEST_POINTS\"}, {\"name\": \"TOTAL_POINTS\"}";
        // With 120 stored and 150 current, 30 points are new.
        store.putLong("old_points", 120);
        FeaturedViewModel viewModel = new FeaturedViewModel(answering(home(150, header)), store);
        viewModel.loadHome();
        assertEquals(Long.valueOf(30), viewModel.latestPoints.getValue());
        assertEquals(Long.valueOf(900), viewModel.totalPoints.getValue());

        viewModel = new FeaturedViewModel(answering(home(100, header)), store);
        viewModel.loadHome();
        // A current balance of 100, below the stored value, counts as 0 new points and not a
        // negative number. The store then takes 100.
        assertEquals(Long.valueOf(0), viewModel.latestPoints.getValue());
        assertEquals(100L, (long) store.getLong("old_points"));
    }

    @Test
    public void aHomeWithoutACardEndsLoadingWithNoOffers() {
        // A home with tactics but no card.
        FeaturedViewModel viewModel = new FeaturedViewModel(answering("{\"tactics\": [{\"id\": \"a\", \"type\": \"SCRATCH\"}]}"), store);
        viewModel.loadHome();
        assertFalse(viewModel.loading.getValue());
        assertTrue(viewModel.cardOffers.getValue().isEmpty());
    }

    @Test
    public void aCardWithoutAHeaderSectionShowsItsOffersWithoutPoints() {
        // The header section is built empty and then removed from the text, leaving a card with no
        // header section.
        String home = home(50, "").replace("{\"type\": \"HeaderSection\", \"components\": []},", "");
        FeaturedViewModel viewModel = new FeaturedViewModel(answering(home), store);
        viewModel.loadHome();
        assertEquals(List.of("d"), ids(viewModel.featuredOffers.getValue()));
        assertNull(viewModel.rewardPoints.getValue());
        assertFalse(viewModel.loading.getValue());
    }
}
