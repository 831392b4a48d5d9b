/*
 * Wires one FeaturedViewModel to the home screen. onCreate registers an observer for each LiveData
 * before any load starts, so values from loadHome reach the points texts, both offer lists and the
 * featured container. The view model's loaded flag is shared state: it decides between showing the
 * error dialog, retrying, and skipping a reload after recreation. Its countdownObservers list is
 * shared by the ticker and both adapters. The featured card lives in the fragment manager, so
 * showFeatured adds one only to an empty container, and clearFragment is the way to replace it.
 */
package com.syrira.syriraSDK.loyalty.ui.mainmenu;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.base.BaseLoyaltyActivity;
import com.syrira.syriraSDK.loyalty.base.listener.RefreshAction;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPResizedText;
import com.syrira.syriraSDK.loyalty.base.wrappers.progress.WPProgress;
import com.syrira.syriraSDK.loyalty.model.loyalty.Offer;
import com.syrira.syriraSDK.loyalty.model.loyalty.RewardGroup;
import com.syrira.syriraSDK.loyalty.ui.achievement.AchievementActivity;
import com.syrira.syriraSDK.loyalty.ui.earnpoints.EarnPointsActivity;
import com.syrira.syriraSDK.loyalty.ui.objective.RedeemDialogFragment;
import com.syrira.syriraSDK.loyalty.ui.objectives.ObjectivesActivity;
import com.syrira.syriraSDK.loyalty.ui.quest.QuestDetailsActivity;
import com.syrira.syriraSDK.loyalty.ui.scratch.ScratchActivity;
import com.syrira.syriraSDK.loyalty.viewmodel.LoyaltyViewModelFactory;
import com.syrira.syriraSDK.utils.PeriodicTicker;
import com.syrira.syriraSDK.utils.SyriraUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The loyalty home that Syrira.showLoyaltyView opens: the points header, the featured offer (its
 * fragment picked by the offer's type), the offer cards and the how-to cards, loaded once through
 * FeaturedViewModel.loadHome. Countdowns tick once a second while the screen is in front; a load
 * that fails shows the error dialog, and closing it tries again.
 */
public class MainMenuActivity extends BaseLoyaltyActivity {
    /**
     * ViewModelProvider scopes this to the activity, so the view model and its loaded flag outlive
     * configuration changes.
     */
    private FeaturedViewModel viewModel;
    private PeriodicTicker ticker;
    private WPResizedText pointsText;
    private WPResizedText totalPointsText;
    private WPResizedText latestPointsText;
    private WPProgress loadingView;
    private View featuredContainer;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main_menu;
    }

    @Override
    public String getScreenName() {
        return "Home";
    }

    @Override
    protected RefreshAction getAssetsCallback() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoyaltyViewModelFactory factory = new LoyaltyViewModelFactory(this, savedInstanceState,
                Syrira.getInstance().networkManager, Syrira.getInstance().sSessionHandler);
        viewModel = new ViewModelProvider(this, factory).get(FeaturedViewModel.class);
        // The ticker gets the same countdownObservers list that both adapters receive.
        ticker = new PeriodicTicker(viewModel.countdownObservers);

        pointsText = findViewById(R.id.points_text);
        totalPointsText = findViewById(R.id.total_points_text);
        latestPointsText = findViewById(R.id.latest_points_text);
        loadingView = findViewById(R.id.loading_view);
        featuredContainer = findViewById(R.id.featured_container);

        // This stays 0 unless the theme has a featured view container; otherwise the container's
        // dp radius is converted, and the int cast truncates it, for example 10.6 becomes 10.
        int cardRadius = 0;
        if (theme.getLoyalty() != null && theme.getLoyalty().getFeaturedView() != null
                && theme.getLoyalty().getFeaturedView().getContainer() != null) {
            cardRadius = (int) SyriraUtils.convertDpToPixel(theme.getLoyalty().getFeaturedView().getContainer().getCornerRadius(), this);
        }
        OffersAdapter cards = offersList(R.id.offers_list, cardRadius);
        OffersAdapter howTo = offersList(R.id.how_to_list, cardRadius);

        // The points line always shows. The total hides when null, and the latest line hides
        // unless above 0: latest 0 hides it, while 25 shows the resolved "latest_points" text.
        viewModel.rewardPoints.observe(this, points -> showPoints(pointsText, strings.resolve("points_p", points)));
        viewModel.totalPoints.observe(this, total -> showPoints(totalPointsText, total == null ? null : strings.resolve("total_points", total)));
        viewModel.latestPoints.observe(this, latest -> showPoints(latestPointsText, latest > 0 ? strings.resolve("latest_points", latest) : null));
        // The offers arrive before loading turns false, so a load that brought none failed.
        viewModel.cardOffers.observe(this, offers -> {
            // Setting loaded here also stops later onCreate runs and dialog callbacks from loading
            // again.
            viewModel.loaded = true;
            cards.setOffers(offers);
        });
        viewModel.howToOffers.observe(this, howTo::setOffers);
        viewModel.featuredOffers.observe(this, this::showFeatured);
        viewModel.loading.observe(this, loading -> {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
            // A finished load with no offers adds the error dialog with no container;
            // commitAllowingStateLoss keeps this from throwing if the state was already saved.
            if (!loading && !viewModel.loaded) {
                getSupportFragmentManager().beginTransaction()
                        .add(RedeemDialogFragment.newInstance(), null)
                        .commitAllowingStateLoss();
            }
        });
        // After recreation a loaded view model is not asked again; LiveData hands its latest
        // values to the new observers.
        if (!viewModel.loaded) {
            viewModel.loadHome();
        }
    }

    /**
     * Builds a horizontal list whose adapter opens the tapped offer; reverseLayout is rtl, so in
     * right-to-left layouts the first offer sits at the right end.
     */
    private OffersAdapter offersList(int id, int cardRadius) {
        OffersAdapter adapter = new OffersAdapter(language, strings, viewModel.countdownObservers);
        adapter.cardRadius = cardRadius;
        adapter.clickListener = (position, offer) -> openOffer(offer);
        RecyclerView list = findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, rtl));
        list.setAdapter(adapter);
        return adapter;
    }

    private static void showPoints(WPResizedText view, String text) {
        // Null hides the view, so a missing total or a zero latest count leaves no empty line.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        view.setText(text);
    }

    /**
     * The first featured offer's type picks the fragment: objectives card, quest map or the
     * featured offer card; the fragment binds the offers itself. It stays until cleared.
     */
    private void showFeatured(List<Offer> offers) {
        // A fragment already in the container, including one restored after recreation, is kept,
        // and later featured values do not replace it.
        if (getSupportFragmentManager().findFragmentById(R.id.featured_container) != null) {
            return;
        }
        featuredContainer.setVisibility(offers.isEmpty() || offers.get(0) == null ? View.GONE : View.VISIBLE);
        if (featuredContainer.getVisibility() == View.GONE) {
            return;
        }
        Offer offer = offers.get(0);
        Fragment fragment;
        switch (offer.getType()) {
            case "OBJECTIVES":
                // The objectives card gets the status and the time left of the group at the
                // offer's currentGroup index.
                String status = offer.getGroups().get(offer.getCurrentGroup()).getStatus();
                fragment = FeaturedObjectiveFragment.newInstance(language, status, offer.getGroups().get(offer.getCurrentGroup()).getTimeLeft());
                break;
            case "QUEST":
                fragment = MainMenuQuestFragment.newInstance(language, rtl);
                break;
            default:
                fragment = FeaturedFragment.newInstance(language);
        }
        // Added with commitAllowingStateLoss because the value may arrive after the state was
        // saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.featured_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Called by the objectives card when its countdown ends: the card goes and the home is loaded
     * again, bringing the objective's next state.
     */
    public void clearFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.featured_container);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        // Once the removal has run, the new featuredOffers value finds the container empty and a
        // fresh card is added.
        viewModel.loadHome();
    }

    /**
     * An offer card opens the offer's screen; the other kinds show the offer's popup.
     */
    private void openOffer(Offer offer) {
        ArrayList<String> groupIds = new ArrayList<>();
        // An offer without reward groups gives an empty id list rather than null.
        if (offer.getRewardGroups() != null) {
            for (RewardGroup group : offer.getRewardGroups()) groupIds.add(group.getId());
        }
        // Each screen gets what its factory takes: achievements get the offer id and the group
        // ids, earn points gets only the group ids, and a quest gets the offer id and its current
        // group.
        switch (offer.getType()) {
            case "ACHIEVEMENTS":
                startActivity(AchievementActivity.newIntent(this, offer.getId(), groupIds));
                break;
            case "EARN_POINTS":
                startActivity(EarnPointsActivity.newIntent(this, groupIds));
                break;
            case "SCRATCH":
                startActivity(ScratchActivity.newIntent(this, offer.getId()));
                break;
            case "OBJECTIVES":
                startActivity(ObjectivesActivity.newIntent(this, offer.getId()));
                break;
            case "QUEST":
                startActivity(QuestDetailsActivity.createIntent(this, offer.getId(), offer.getCurrentGroup()));
                break;
            // Any type not listed opens RedeemDialogFragment for the offer id instead of a screen.
            default:
                getSupportFragmentManager().beginTransaction()
                        .add(RedeemDialogFragment.newInstanceForOffer(offer.getId()), null)
                        .commitAllowingStateLoss();
        }
    }

    /**
     * The dialogs the home opens (its error, an offer's popup) report here when closed; a home
     * that has not loaded tries again.
     */
    @Override
    public void onDialogConfirmed(int dialogType) {
        // After a successful load, closing a dialog does nothing.
        if (!viewModel.loaded) {
            viewModel.loadHome();
        }
    }

    @Override
    public void onDialogDismissed(int dialogType) {
        // Dismissing counts as confirming, so either way of closing the error dialog retries the
        // load.
        onDialogConfirmed(dialogType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts the tick runnable each time the screen comes back to the front.
        ticker.tickHandler.post(ticker.tickRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the posted runnable stops the ticks that onResume started.
        ticker.tickHandler.removeCallbacks(ticker.tickRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The menu may be opened again once this one is gone.
        Syrira.getInstance().sLoyaltyShown = false;
    }
}
