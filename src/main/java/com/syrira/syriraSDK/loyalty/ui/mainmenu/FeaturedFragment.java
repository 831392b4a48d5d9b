/*
 * Shows the first offer of the featured section and routes taps on it to the matching screen. The
 * fragment observes featuredOffers on the activity-scoped FeaturedViewModel and binds list index 0
 * once per view when its type is one of four accepted ones, styling background, icon, status badge
 * and description from the theme and the offer's assets. A timed offer that is neither active nor
 * pending registers this fragment in the view model's countdown registry, and update() turns each
 * notification into either the "active now" label or a remaining-time string. A click opens a
 * redeem dialog, an achievement, scratch or earn-points screen, or nothing, depending on the offer
 * type.
 */
package com.syrira.syriraSDK.loyalty.ui.mainmenu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.safedk.android.utils.Logger;
import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.image.loader.ImageFetcher;
import com.syrira.syriraSDK.image.loader.ImageRequest;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.LoyaltyTextResolver;
import com.syrira.syriraSDK.loyalty.base.ObserverRegistry;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPResizedText;
import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPColor;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPShape;
import com.syrira.syriraSDK.loyalty.model.loyalty.FeaturedView;
import com.syrira.syriraSDK.loyalty.model.loyalty.Offer;
import com.syrira.syriraSDK.loyalty.model.loyalty.RewardGroup;
import com.syrira.syriraSDK.loyalty.model.start.LoyTheme;
import com.syrira.syriraSDK.loyalty.ui.achievement.AchievementActivity;
import com.syrira.syriraSDK.loyalty.ui.earnpoints.EarnPointsActivity;
import com.syrira.syriraSDK.loyalty.ui.objective.RedeemDialogFragment;
import com.syrira.syriraSDK.loyalty.ui.scratch.ScratchActivity;
import com.syrira.syriraSDK.utils.SyriraUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public final class FeaturedFragment extends Fragment implements Observer {

    /**
     * The locale is stored under "language"; onCreate reads it back, defaulting to an empty
     * string, and it selects the localized image URLs and description text.
     */
    public static FeaturedFragment newInstance(String locale) {
        FeaturedFragment fragment = new FeaturedFragment();
        Bundle args = new Bundle();
        args.putString("language", locale);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Taken from LoyaltyManager in onCreate; when it is null, onViewCreated stops before looking
     * up views, so nothing is bound.
     */
    private LoyTheme theme;
    private LoyaltyTextResolver localizer;

    private FeaturedViewModel viewModel;
    private String language;
    private boolean featuredBound;
    ImageView featuredIcon;
    private WPResizedText activeTimeText;
    private WPResizedText descriptionText;
    private FrameLayout activeTimeContainer;
    private WPImageView activeTimeBackground;
    /**
     * Belongs to the view model, so it outlives this fragment's view; the view model clears it on
     * each loadHome and in onCleared.
     */
    private ObserverRegistry countdown;

    WPImageView featuredBackground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            language = getArguments().getString("language", "");
        }
        theme = LoyaltyManager.getInstance().config;
        // Resolves keys such as active_now, and is handed to the remaining-time formatter in
        // update().
        localizer = new LoyaltyTextResolver(requireActivity(), LoyaltyManager.getInstance());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_featured, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so every fragment of that activity shares this instance, its
        // LiveData and its countdown registry.
        viewModel = new ViewModelProvider(requireActivity()).get(FeaturedViewModel.class);
        countdown = viewModel.countdownObservers;

        // The view model and countdown are already assigned here, so update() and the registry
        // still work even if the theme is missing.
        if (theme == null) return;

        ConstraintLayout container = view.findViewById(R.id.featured_view);
        featuredBackground = view.findViewById(R.id.featured_view_bg);
        featuredIcon = view.findViewById(R.id.featured_view_icon);
        activeTimeContainer = view.findViewById(R.id.featured_view_active_time);
        activeTimeBackground = view.findViewById(R.id.active_time_bg);
        activeTimeText = view.findViewById(R.id.active_time_text);
        descriptionText = view.findViewById(R.id.featured_view_description);

        // Tied to the view lifecycle, so the callback stops when the view is destroyed while the
        // fragment lives on; a new view is bound anew.
        featuredBound = false;
        viewModel.featuredOffers.observe(getViewLifecycleOwner(),
                (list) -> bindFeaturedOffers(container, list));
    }

    /**
     * Binds only list index 0, and only once per view; featuredBound blocks later emissions from
     * rebinding. An empty list binds nothing.
     */
    private void bindFeaturedOffers(ViewGroup container, List<Offer> list) {
        for (int i = 0; i < list.size(); i ++) {
            Offer offer = list.get(i);
            // Later indices never pass the i == 0 test, so the loop has no effect past the first
            // offer.
            if (i == 0 && (offer.getType().equals("HAPPY_DAY")
                    || offer.getType().equals("HAPPY_HOUR")
                    || offer.getType().equals("ACHIEVEMENTS")
                    || offer.getType().equals("SCRATCH")) && !featuredBound) {

                boolean active = false;
                FeaturedView assets = offer.getAssets().getFeaturedView();

                //the view is visible only in case the offer is time related
                switch (offer.getType()) {
                    case "EARN_POINTS":
                    case "SPEND_POINTS":
                    case "ACHIEVEMENTS":
                        break;

                    case "HAPPY_DAY":
                    case "HAPPY_HOUR":
                    case "SCRATCH":
                        active = true;
                        break;
                }

                // The corner radius comes from the theme's featured-view container, not from the
                // offer, so every featured offer gets the same shape.
                WPShape shape = new WPShape();
                shape.setCornerRadius(theme.getLoyalty().getFeaturedView().getContainer().getCornerRadius());
                featuredBackground.setRoundCorners(shape);

                // A color background is applied directly; an image background loads every URL for
                // the language and sets the bitmaps once loaded. A failed load, or any other asset
                // type, leaves the background unchanged.
                WPAsset entrance = assets.getBackground();
                if (entrance instanceof WPColor) {
                    featuredBackground.applyColor(entrance.getStyle().getColor());
                } else if (entrance instanceof WPImage) {
                    List<String> urls = ((WPImage)entrance).getUrl(language);
                    Syrira.getInstance().getImageLoader().load(urls,
                            new ImageFetcher.ImageLoadCallback<Bitmap>() {
                                @Override
                                public void onFailed(ImageRequest<Bitmap> request) { }

                                @Override
                                public void onLoaded(ImageRequest<Bitmap> request,
                                                     List<Bitmap> image) {
                                    featuredBackground.setBackgroundImage(image);
                                }
                            });
                }

                if (assets.getIcon() != null) {
                    // Only the first URL of the icon's localized list is loaded, and only the
                    // first returned bitmap is shown.
                    String url = assets.getIcon().getUrl(language).get(0);

                    Syrira.getInstance().getImageLoader().load(url, new ImageFetcher.ImageLoadCallback<Bitmap>() {
                                @Override
                                public void onFailed(ImageRequest<Bitmap> request) { }

                                @Override
                                public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> image) {
                                    featuredIcon.setImageBitmap(image.get(0));
                                }
                            });

                }

                if (active) {
                    WPAsset statusEntrance = theme.getLoyalty().getFeaturedView()
                            .getContainer().getStatusBackground();
                    // Without a status background in the theme, none of the badge is styled or
                    // filled, but the container is not hidden either.
                    if (statusEntrance != null) {
                        WPShape statusShape = new WPShape();
                        statusShape.setCornerRadius(
                                statusEntrance.getStyle().getShape().getCornerRadius());
                        activeTimeBackground.setRoundCorners(statusShape);
                        // The theme's status color is applied only when the offer's info view
                        // background is a color; otherwise the badge keeps just its rounded shape.
                        if (offer.getAssets().getInfoView().getBackground() instanceof WPColor) {
                            activeTimeBackground
                                    .applyColor(statusEntrance.getStyle().getColor());
                        }

                        activeTimeText.applyStyle(offer.getAssets().getInfoView().getTitle().getStyle());

                        // Active and pending offers get a fixed label. Any other status registers
                        // a pair of status and time left, the same shape update() casts its
                        // argument to. The hasObserver check keeps a rebinding from adding this
                        // fragment twice, and notifyObservers fills the text right away.
                        if (offer.getStatus().equals("active") || offer.getStatus().equals("pending")) {
                            activeTimeText.setText(localizer.resolve("active_now"));
                        } else {
                            if (!countdown.hasObserver(this)) {
                                countdown.addObserver(this,
                                        new Pair<>(offer.getStatus(), offer.getTimeLeft()));
                            }

                            countdown.notifyObservers();
                        }
                    }
                } else {
                    activeTimeContainer.setVisibility(View.GONE);
                }

                // The description stays in its layout visibility when absent; when present, its
                // text is picked from the map by the language key.
                if (assets.getDescription() != null) {
                    descriptionText.setVisibility(View.VISIBLE);
                    descriptionText.setText(assets.getDescription().getText().get(language));
                    descriptionText.applyStyle(assets.getDescription().getStyle());
                }

                // The listener captures this offer, so a click acts on the offer bound here even
                // if the list changes later.
                container.setOnClickListener((view) -> onOfferClicked(offer, view));

                // Set only after a full bind, so later emissions on this view are ignored.
                featuredBound = true;
            }
        }
    }

    private void onOfferClicked(Offer offer, View clicked) {
        if (offer == null) return;

        switch (offer.getType()) {
            case "HAPPY_HOUR":
            case "HAPPY_DAY":
                // Only the exact status "active" opens the redeem dialog; a pending happy hour or
                // happy day does nothing on tap. commitAllowingStateLoss avoids the exception a
                // plain commit throws after the activity state is saved, at the cost of possibly
                // losing the dialog.
                if (offer.getStatus().equals("active")) {
                    RedeemDialogFragment dialog = RedeemDialogFragment
                            .newInstanceForOffer(offer.getId());
                    FragmentManager manager = requireActivity()
                            .getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();

                    transaction.add(dialog, null);
                    transaction.commitAllowingStateLoss();
                }
                break;

            case "ACHIEVEMENTS":
                // The reward group ids are passed in the offer's order along with the offer id.
                ArrayList<String> ids = new ArrayList<>();
                for (RewardGroup group : offer.getRewardGroups()) ids.add(group.getId());

                startActivitySafely(this,
                        AchievementActivity.newIntent(requireActivity(), offer.getId(), ids));
                break;

            case "SCRATCH":
                // Any status other than "inactive", including pending, opens the scratch screen.
                if (!offer.getStatus().equals("inactive")) {
                    startActivitySafely(this,
                            ScratchActivity.newIntent(requireActivity(), offer.getId()));
                }
                break;

            case "EARN_POINTS":
                ArrayList<String> pointsIds = new ArrayList<>();
                for (RewardGroup group : offer.getRewardGroups()) pointsIds.add(group.getId());

                startActivitySafely(this, EarnPointsActivity.newIntent(requireActivity(), pointsIds));
                break;

            // SPEND_POINTS, and any type not listed, ignore the tap.
            case "SPEND_POINTS":
                break;
        }
    }

    // Logs the call and starts the activity, ignoring a null intent.
    public static void startActivitySafely(FeaturedFragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/syrira/syriraSDK/loyalty/ui/mainmenu/b;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }

    /**
     * Called by the countdown registry. A null argument is ignored. The unchecked cast only
     * verifies Pair, but unboxing second as a Long also happens inside the try, so a wrong element
     * type is caught as well. For example, status "active" always shows active_now; any other
     * status shows the formatted time left unless the formatter returns exactly "0 seconds".
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg == null) return;

        try {
            Pair<String, Long> argPair = (Pair<String, Long>) arg;
            String timeLeft = SyriraUtils
                    .calculateRemainingDays(argPair.second, System.currentTimeMillis(), localizer);

            if (timeLeft.equals("0 seconds")) {
                activeTimeText.setText(localizer.resolve("active_now"));
            } else if (argPair.first.equals("active") || argPair.first.equals("pending")) {
                activeTimeText.setText(localizer.resolve("active_now"));
            } else {
                activeTimeText.setText(timeLeft);
            }
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }
    }
}
