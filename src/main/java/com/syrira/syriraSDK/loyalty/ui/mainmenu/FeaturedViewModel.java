/*
 * Loads the loyalty home payload and splits it into per-section offer lists and point figures for
 * the main menu fragments. loadHome clears the countdown registry, raises loading and requests the
 * data. On success it indexes offers by id and section components by section type, publishes point
 * values that the header section lists, and then resolves four sections into LiveData lists.
 * loading drops to false on error, on a null model, or after every list is set. The countdown
 * registry lives here so that fragments of one activity share it across view recreation.
 */
package com.syrira.syriraSDK.loyalty.ui.mainmenu;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.config.PreferencesStore;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.network.request.SyriraApi;
import com.syrira.syriraSDK.loyalty.base.ObserverRegistry;
import com.syrira.syriraSDK.loyalty.model.loyalty.Card;
import com.syrira.syriraSDK.loyalty.model.loyalty.LoyaltyModel;
import com.syrira.syriraSDK.loyalty.model.loyalty.Offer;
import com.syrira.syriraSDK.loyalty.model.loyalty.Points;
import com.syrira.syriraSDK.loyalty.model.loyalty.Section;
import com.syrira.syriraSDK.loyalty.model.loyalty.SectionComponent;
import com.syrira.syriraSDK.loyalty.viewmodel.SingleLiveEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeaturedViewModel extends ViewModel {

    final SyriraApi loyaltyApi;
    final PreferencesStore pointsStorage;

    final MutableLiveData<List<Offer>> cardOffers;
    final MutableLiveData<List<Offer>> howToOffers;
    final MutableLiveData<List<Offer>> chipOffers;
    public final MutableLiveData<List<Offer>> featuredOffers;

    final SingleLiveEvent<Boolean> loading;
    final SingleLiveEvent<Long> rewardPoints;
    final SingleLiveEvent<Long> latestPoints;
    final SingleLiveEvent<Long> totalPoints;

    /**
     * Both maps persist across loadHome calls; entries are only added or replaced by key, never
     * removed.
     */
    private final HashMap<String, List<SectionComponent>> sectionsByType;
    private final HashMap<String, Offer> offersById;
    final ObserverRegistry countdownObservers;

    boolean loaded;

    public FeaturedViewModel(SyriraApi api, PreferencesStore store) {
        loyaltyApi = api;
        pointsStorage = store;

        cardOffers = new MutableLiveData<>();
        howToOffers = new MutableLiveData<>();
        chipOffers = new MutableLiveData<>();
        featuredOffers = new MutableLiveData<>();

        loading = new SingleLiveEvent<>();
        rewardPoints = new SingleLiveEvent<>();
        latestPoints = new SingleLiveEvent<>();
        totalPoints = new SingleLiveEvent<>();

        sectionsByType = new HashMap<>();
        offersById  = new HashMap<>();
        countdownObservers = new ObserverRegistry();
    }

    /**
     * Keeps component order and, within each component, id order. With components A holding ids
     * ["1","2"] and B holding ["3"], the result is the offers for 1, 2 and 3. An id missing from
     * the store adds null. Any component with null data or null ids makes the whole result empty,
     * dropping offers gathered from earlier components.
     */
    public static List<Offer> resolveOffers(HashMap<String, Offer> store, List<SectionComponent> components) {
        if (store == null || store.isEmpty() || components == null) return new ArrayList<>();

        List<Offer> offers = new ArrayList<>();

        for (SectionComponent component : components) {
            if (component.getData() == null || component.getData().getIds() == null) {
                return new ArrayList<>();
            }

            List<String> ids = component.getData().getIds();

            for (String id : ids) {
                offers.add(store.get(id));
            }
        }

        return offers;
    }

    /**
     * Skips components without a name and keeps the rest in order; loadHome uses the result to
     * decide which point figures the header shows.
     */
    public static List<String> sectionNames(List<SectionComponent> components) {
        if (components == null) return new ArrayList<>();

        List<String> names = new ArrayList<>();

        for (SectionComponent component : components) {
            if (component.getName() != null) {
                names.add(component.getName());
            }
        }

        return names;
    }

    public final void loadHome() {
        // Cleared before every load, so fragments must register again when they bind the new
        // offers.
        countdownObservers.observers.clear();
        loading.setValue(true);

        if (loyaltyApi == null) return;

        HashMap<String, String> params = new HashMap<>();

        params.put("assetLevel", "1");
        params.put("card", "1");
        params.put("offers", "1");
        params.put("level", "1");

        loyaltyApi.fetchLoyaltyV2(params, new ApiCallback() {
            @Override
            public void onSuccess(Object object, NetworkResponse response) {
                LoyaltyModel model = (LoyaltyModel)object;
                if (model == null) {
                    loading.setValue(false);
                    return;
                }

                if (!model.getTactics().isEmpty()) {
                    for (Offer offer : model.getTactics()) {
                        offersById.put(offer.getId(), offer);
                    }
                }

                Card card = model.getCard();
                if (card != null) {
                    for (Section section : card.getSections()) {

                        //fill the hashmap assuming every type is unique
                        sectionsByType.put(section.getType(), section.getComponents());
                    }

                    //extract points
                    if (model.getBalances() != null) {
                        Points points = model.getBalances().getPoints();
                        // A card without a HeaderSection shows none of the points.
                        List<String> names = sectionNames(sectionsByType.get("HeaderSection"));

                        if (points != null) {
                            // When the header does not list TOTAL_POINTS, observers receive an
                            // explicit null instead of a stale total.
                            totalPoints.setValue(names.contains("TOTAL_POINTS")
                                    ? points.getTotal() : null);
                            long currentPoints = points.getCurrent();
                            long latest = 0;

                            if (names.contains("LATEST_POINTS")) {
                                if (pointsStorage != null) {
                                    // Latest points are only the increase since the stored value:
                                    // stored 120 and current 150 give 30; a current value of 100
                                    // gives 0. In both cases the current value is then stored, so
                                    // the next load compares against it.
                                    long previous = pointsStorage.getLong("old_points");

                                    if (previous < currentPoints) {
                                        latest = currentPoints - previous;
                                    }

                                    latestPoints.setValue(latest);
                                    pointsStorage.putLong("old_points", currentPoints);
                                } else {
                                    // Without a store there is no earlier value to compare, so
                                    // latest is reported as 0.
                                    latestPoints.setValue(0L);
                                }
                            }

                            if (names.contains("REWARD_POINTS")) {
                                // Reward points are the current balance, not the increase.
                                rewardPoints.setValue(currentPoints);
                            }
                        }
                    }
                }

                // Every section is emitted, empty when absent from the card or with no card.
                cardOffers.setValue(resolveOffers(offersById,
                        sectionsByType.get("CardsCarouselSection")));

                howToOffers.setValue(resolveOffers(offersById,
                        sectionsByType.get("HowToSection")));

                chipOffers.setValue(resolveOffers(offersById,
                        sectionsByType.get("ChipsCarouselSection")));

                featuredOffers.setValue(resolveOffers(offersById,
                        sectionsByType.get("FeaturedSection")));

                // Lowered only after every section list is set, so a loading observer sees
                // complete data.
                loading.setValue(false);
            }

            @Override
            public void onError(NetworkResponse response) {
                // Only loading is reset; the lists and points keep the values from the last
                // successful load.
                loading.setValue(false);
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Drops every registered fragment when the view model goes away, so the registry holds
        // none of them.
        countdownObservers.observers.clear();
    }
}
