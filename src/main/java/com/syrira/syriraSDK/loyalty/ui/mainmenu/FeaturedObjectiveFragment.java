/*
 * Shows one featured loyalty objective as a card, picking a layout from the status and time passed
 * as arguments and filling it from the first offer published by an activity-scoped
 * FeaturedViewModel. onCreate reads the arguments and gets the view model, onCreateView inflates
 * the layout, and onViewCreated looks up the views, resets dataLoaded and observes featuredOffers,
 * which drives bindFeaturedOffer. Binding styles the container, header and footer from the current
 * group's featured-view assets, fills step progress for unlocked groups and starts a
 * CountDownTimer whose finish asks the host MainMenuActivity to clear the fragment. Taps open the
 * objectives screen or a pending dialog, and the timer is cancelled on pause and detach.
 */
package com.syrira.syriraSDK.loyalty.ui.mainmenu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.safedk.android.utils.Logger;
import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.LoyaltyTextResolver;
import com.syrira.syriraSDK.loyalty.base.wrappers.ProgressBar;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPColor;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPStyle;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.loyalty.FeaturedView;
import com.syrira.syriraSDK.loyalty.model.loyalty.Group;
import com.syrira.syriraSDK.loyalty.model.loyalty.Offer;
import com.syrira.syriraSDK.loyalty.model.loyalty.Step;
import com.syrira.syriraSDK.loyalty.model.start.Accumulator;
import com.syrira.syriraSDK.loyalty.ui.objective.ObjectivePendingDialog;
import com.syrira.syriraSDK.loyalty.ui.objectives.ObjectivesActivity;
import com.syrira.syriraSDK.utils.SyriraUtils;

import java.util.List;
import java.util.Objects;

public final class FeaturedObjectiveFragment extends Fragment implements View.OnClickListener {
    /**
     * Set by startCountdown, which replaces any earlier reference; onPause and onDetach cancel
     * whichever timer it holds.
     */
    private CountDownTimer countDownTimer;
    /**
     * Scoped to the host activity by onCreate, so it is shared with the activity and any other
     * fragment that asks the same provider.
     */
    private FeaturedViewModel viewModel;

    /**
     * Looked up in onViewCreated from whichever layout onCreateView inflated; bindFeaturedOffer
     * writes to these fields.
     */
    private CardView containerCard;
    private WPImageView containerBackground;
    private CardView headerCardView;
    private WPImageView headerBackground;
    private ImageView rewardImageView;
    private WPTextView titleTextView;
    private WPTextView descriptionTextView;
    private WPImageView footerBackground;
    private ImageView footerTimerIcon;
    private WPTextView footerTimerText;
    private ImageView footerViewMoreIcon;
    private WPTextView footerViewMoreText;
    private WPTextView footerText;
    private WPTextView unlockedTitle;
    private ProgressBar progressBar;
    private WPTextView progressPercentageText;

    /**
     * Key used to pick localized text and image URLs from the offer's assets.
     */
    private String language;
    /**
     * Together with timeLeft, status decides the layout in onCreateView and whether onViewCreated
     * wires the card to openObjectivesScreen.
     */
    private String status;
    private long timeLeft;
    /**
     * Filled by bindFeaturedOffer from the bound offer; openObjectivesScreen does nothing while it
     * is null or empty.
     */
    private String objectiveId;
    /**
     * Cleared in onViewCreated and set at the end of a handled bind, so each view is bound at most
     * once.
     */
    private boolean dataLoaded;

    /**
     * Passed to SyriraUtils.calculateObjectiveRemainingDays on every tick to turn the remaining
     * milliseconds into footer text.
     */
    private LoyaltyTextResolver displayContext;

    /**
     * Values go into the arguments bundle rather than fields, so onCreate can read them again when
     * the system recreates the fragment.
     */
    public static FeaturedObjectiveFragment newInstance(String language, String status, long timeLeft) {
        FeaturedObjectiveFragment fragment = new FeaturedObjectiveFragment();
        Bundle args = new Bundle();
        args.putString("language", language);
        args.putString("status", status);
        args.putLong("timeLeft", timeLeft);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The timer length is endTimestamp minus the current clock; for example an endTimestamp 90000
     * ms ahead gives a 90 s timer that ticks about once per second. A length of zero or less makes
     * CountDownTimer call onFinish right away on start.
     */
    private void startCountdown(long endTimestamp, String countdownFor) {
        long millisInFuture = endTimestamp - System.currentTimeMillis();

        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Both branches make the same call with countdownFor passed through; any other
                // label leaves the footer text untouched.
                if (countdownFor.equals("pending")) {
                    // objective is still pending
                    footerTimerText.setDisplayText(SyriraUtils.calculateObjectiveRemainingDays(millisUntilFinished, displayContext, countdownFor));
                } else if (countdownFor.equals("unlocked")) {
                    // objective has been unlocked
                    footerTimerText.setDisplayText(SyriraUtils.calculateObjectiveRemainingDays(millisUntilFinished, displayContext, countdownFor));
                }
            }

            @Override
            public void onFinish() {
                // only refresh when the timer actually ran
                boolean hasCounted = millisInFuture > 0;
                // hasCounted skips the refresh when the timer finished at once because its length
                // was zero or negative. getActivity is null once the fragment is detached, and the
                // host must be a MainMenuActivity or the cast throws.
                if (getActivity() != null && hasCounted) {
                    MainMenuActivity activity = (MainMenuActivity) getActivity();
                    activity.clearFragment();
                }
            }
        };
        // Started as soon as it is built; ticks only run while the timer is not cancelled.
        countDownTimer.start();
    }

    private void openObjectivesScreen(View v) {
        // objectiveId is only set once a bind has handled an offer, so taps before that are
        // ignored.
        if (objectiveId != null && !objectiveId.isEmpty()) {
            startActivitySafely(this, ObjectivesActivity.newIntent(requireActivity(), objectiveId));
        }
    }

    /**
     * Binding happens only once per view. After the first list whose first offer is
     * of type "OBJECTIVES" has been handled, dataLoaded stops any later updates from redrawing the
     * card or starting more timers. Lists whose first offer is of another type are ignored and do
     * not set the flag.
     */
    private void bindFeaturedOffer(List<Offer> offers) {
        // notNullOrEmpty is checked first so that get(0) cannot run on an empty list; dataLoaded
        // is last, so after the first handled bind every later emission falls through.
        if (SyriraUtils.notNullOrEmpty(offers) && offers.get(0).getType().equals("OBJECTIVES") && !dataLoaded) {
            Offer offerToShow = offers.get(0);
            if (offerToShow != null) {
                objectiveId = offerToShow.getId();
                List<Group> groups = offerToShow.getGroups();

                if (SyriraUtils.notNullOrEmpty(groups)) {
                    // getCurrentGroup is used as an index into groups, so it must lie in 0..size-1
                    // or get throws.
                    Group currentGroup = groups.get(offerToShow.getCurrentGroup());
                    if (currentGroup != null) {
                        String groupStatus = currentGroup.getStatus();
                        // The group's time, which the countdowns below also run to.
                        long groupTimeLeft = currentGroup.getTimeLeft();

                        // Example states: "unlocked" gives showFooter true at any time; "pending"
                        // with 5000 gives showFooter true; "pending" with -1 gives
                        // markPendingComplete true; "pending" with 0 and "completed" leave both
                        // false.
                        boolean showFooter = (groupStatus.equals("unlocked") || (groupStatus.equals("pending") && groupTimeLeft > 0));
                        boolean markPendingComplete = groupStatus.equals("pending") && groupTimeLeft < 0;

                        if (currentGroup.getAssets() != null && currentGroup.getAssets().getFeaturedView() != null) {
                            FeaturedView featuredView = currentGroup.getAssets().getFeaturedView();
                            // container background color
                            WPAsset featuredGroup = featuredView.getBackground();
                            // Gradient types go to the background image view, which is made
                            // visible; any other type uses the first colour string as a solid card
                            // colour, and Color.parseColor throws IllegalArgumentException on a
                            // string it cannot parse.
                            if (featuredGroup instanceof WPColor && featuredGroup.getStyle() != null) {
                                if (featuredGroup.getStyle().getColor() != null) {
                                    String type = featuredGroup.getStyle().getColor().getType();
                                    if ((type != null) && (type.equals("linear") || type.equals("radial"))) {
                                        containerBackground.setVisibility(View.VISIBLE);
                                        containerBackground.applyColor(featuredGroup.getStyle().getColor());
                                    } else if (featuredGroup.getStyle().getColor().getColors() != null) {
                                        containerCard.setCardBackgroundColor(Color.parseColor(featuredGroup.getStyle().getColor().getColors().get(0)));
                                    }
                                }
                                if (featuredGroup.getStyle().getShape() != null) {
                                    containerCard.setRadius(featuredGroup.getStyle().getShape().getCornerRadius());
                                }
                            }
                            // footer background
                            if (featuredView.getInfoBox() != null) {
                                // The footer background is only applied from a colour asset with a
                                // style; other asset kinds leave the layout's default.
                                WPAsset footerBg = featuredView.getInfoBox().getBackground();
                                if (footerBg instanceof WPColor && footerBg.getStyle() != null) {
                                    footerBackground.applyColor(footerBg.getStyle().getColor());
                                }
                                // footer asset content
                                // footer timer type
                                if (showFooter) {
                                    // The first URL for the language is shown; the timer icon and
                                    // its URL list must be present when the footer is shown.
                                    String footerIcon = featuredView.getInfoBox().getTimerIcon().getUrl(language).get(0);
                                    Syrira.getInstance().getImageLoader().show(footerIcon, footerTimerIcon);

                                    WPText footerTimerLabel = featuredView.getInfoBox().getTimerText();
                                    if (footerTimerLabel != null && footerTimerLabel.getStyle() != null) {
                                        footerTimerText.applyStyle(footerTimerLabel.getStyle());
                                    }

                                    // The info box description fills the view-more label next to
                                    // the view-more icon set below.
                                    WPText footerViewMoreLabel = featuredView.getInfoBox().getDescription();
                                    if (footerViewMoreLabel != null) {
                                        if (footerViewMoreLabel.getText() != null) {
                                            footerViewMoreText.setDisplayText(footerViewMoreLabel.getText().get(language));
                                        }
                                        if (footerViewMoreLabel.getStyle() != null) {
                                            footerViewMoreText.applyStyle(footerViewMoreLabel.getStyle());
                                        }
                                    }
                                } else if (groupStatus.equals("completed")) {
                                    // completed type
                                    if (featuredView.getInfoBox().getCompleted() != null) {
                                        // For a completed group the completed description goes to
                                        // footerText instead of the timer and view-more views.
                                        WPText footerCompletedLabel = featuredView.getInfoBox().getCompleted().getDescription();
                                        if (footerCompletedLabel != null) {
                                            if (footerCompletedLabel.getText() != null) {
                                                footerText.setDisplayText(footerCompletedLabel.getText().get(language));
                                            }
                                            if (footerCompletedLabel.getStyle() != null) {
                                                footerText.applyStyle(footerCompletedLabel.getStyle());
                                            }
                                        }
                                    }
                                }
                            }
                            // footer icon type
                            if (showFooter) {
                                // With the footer shown the view-more icon is loaded; a pending
                                // group past its time instead shows the pending status message in
                                // footerText.
                                String viewMoreIcon = featuredView.getIcon().getUrl(language).get(0);
                                Syrira.getInstance().getImageLoader().show(viewMoreIcon, footerViewMoreIcon);
                            } else if (markPendingComplete) {
                                WPText footerPendingLabel = featuredView.getPendingStatusMessage();
                                if (footerPendingLabel != null) {
                                    if (footerPendingLabel.getText() != null) {
                                        footerText.setDisplayText(footerPendingLabel.getText().get(language));
                                    }
                                    if (footerPendingLabel.getStyle() != null) {
                                        footerText.applyStyle(footerPendingLabel.getStyle());
                                    }
                                }
                            }
                            // card header content
                            if (featuredView.getHeader() != null) {
                                // Only colour assets style the header; anything else leaves the
                                // layout defaults.
                                WPAsset headerBg = featuredView.getHeader().getBackground();
                                if (headerBg instanceof WPColor) {
                                    // The header's own gradient type picks between the gradient
                                    // image and a solid card colour, as for the container.
                                    String type = headerBg.getStyle().getColor().getType();
                                    if ((type != null) && (type.equals("linear") || type.equals("radial"))) {
                                        headerBackground.setVisibility(View.VISIBLE);
                                        headerBackground.applyColor(headerBg.getStyle().getColor());
                                    } else {
                                        headerCardView.setCardBackgroundColor(Color.parseColor(headerBg.getStyle().getColor().getColors().get(0)));
                                    }
                                    headerCardView.setRadius(headerBg.getStyle().getShape().getCornerRadius());
                                }

                                // Header text follows the same three states: running timer or
                                // unlocked uses the header title and description, pending past its
                                // time swaps the description for the pending message, and
                                // completed uses the completed title, subtitle and icon.
                                if (showFooter) {
                                    WPText headerTitleLabel = featuredView.getHeader().getTitle();
                                    // getText and getStyle are not null-checked on these labels,
                                    // so each label present must carry text.
                                    if (headerTitleLabel != null)
                                        titleTextView.setDisplayText(headerTitleLabel.getText().get(language)).applyStyle(headerTitleLabel.getStyle());

                                    WPText headerDescriptionLabel = featuredView.getHeader().getDescription();
                                    if (headerDescriptionLabel != null)
                                        descriptionTextView.setDisplayText(headerDescriptionLabel.getText().get(language)).applyStyle(headerDescriptionLabel.getStyle());
                                } else if (markPendingComplete) {
                                    // pending and past its time
                                    WPText headerTitleLabel = featuredView.getHeader().getTitle();
                                    if (headerTitleLabel != null)
                                        titleTextView.setDisplayText(headerTitleLabel.getText().get(language)).applyStyle(headerTitleLabel.getStyle());

                                    WPText headerDescriptionLabel = featuredView.getPendingMessage();
                                    if (headerDescriptionLabel != null)
                                        descriptionTextView.setDisplayText(headerDescriptionLabel.getText().get(language)).applyStyle(headerDescriptionLabel.getStyle());
                                } else if (groupStatus.equals("completed")) {
                                    // reward is redeemed
                                    WPText headerTitleLabel = featuredView.getHeader().getCompleted().getTitle();
                                    if (headerTitleLabel != null)
                                        titleTextView.setDisplayText(headerTitleLabel.getText().get(language)).applyStyle(headerTitleLabel.getStyle());

                                    WPText headerDescriptionLabel = featuredView.getHeader().getCompleted().getSubTitle();
                                    if (headerDescriptionLabel != null)
                                        descriptionTextView.setDisplayText(headerDescriptionLabel.getText().get(language)).applyStyle(headerDescriptionLabel.getStyle());

                                    // This reward icon is the only one shown for a completed
                                    // group, since the reward section at the end runs only with
                                    // showFooter.
                                    WPImage rewardIcon = featuredView.getHeader().getCompleted().getIcon();
                                    if (rewardIcon != null) {
                                        String rewardIconUrlString = rewardIcon.getUrl(language).get(0);
                                        Syrira.getInstance().getImageLoader().show(rewardIconUrlString, rewardImageView);
                                    }
                                }
                            }

                            // At most one timer is started per bind: a pending group only while
                            // its time is positive, an unlocked group always, and any other status
                            // none.
                            switch (groupStatus) {
                                case "pending":
                                    if (groupTimeLeft > 0) {
                                        // start countdown
                                        startCountdown(currentGroup.getTimeLeft(), "pending");
                                        // A running pending card opens the pending dialog through
                                        // onClick; this replaces any earlier listener on the card.
                                        containerCard.setOnClickListener(this);
                                    }
                                    break;
                                case "unlocked":
                                    // Progress counts the steps of the first group in the list,
                                    // whichever group is current.
                                    if (SyriraUtils.notNullOrEmpty(groups.get(0).getSteps())) {
                                        List<Step> steps = groups.get(0).getSteps();
                                        int stepsNumber = steps.size();
                                        int currentStep = 0;
                                        // Each step's reward must be non-null. Example: rewards
                                        // with statuses unlocked, claimed and locked give
                                        // currentStep 2 and stepsNumber 3.
                                        for (Step step : steps) {
                                            if (step.getReward().getStatus().equals("unlocked") || step.getReward().getStatus().equals("claimed")) {
                                                // step reward is unlocked or claimed
                                                currentStep++;
                                            }
                                        }
                                        // change title
                                        WPText unlockedMessage = featuredView.getUnlockedMessage();
                                        if (unlockedMessage != null) {
                                            if (unlockedMessage.getText() != null) {
                                                // Placeholders are filled from the counts, so
                                                // "$$CURRENT$$ of $$TOTAL$$" with the example above
                                                // reads "2 of 3"; requireNonNull throws if there is
                                                // no text for the language.
                                                unlockedTitle.setDisplayText(Objects.requireNonNull(unlockedMessage.getText().get(language))
                                                        .replace("$$CURRENT$$", String.valueOf(currentStep))
                                                        .replace("$$TOTAL$$", String.valueOf(stepsNumber)));
                                            }
                                            if (unlockedMessage.getStyle() != null) {
                                                unlockedTitle.applyStyle(unlockedMessage.getStyle());
                                            }
                                        }
                                        Accumulator accumulator = featuredView.getAccumulator();
                                        // Any null along the chain (accumulator, background,
                                        // style, colour, colour list or shape) lands in the catch,
                                        // which falls back to the loyalty config's default
                                        // accumulator. If the colour was already set before a null
                                        // shape, the default colour, when present, overwrites it.
                                        try {
                                            progressBar.setColorBar(Color.parseColor(accumulator.getBackground().getStyle().getColor().getColors().get(0)));
                                            progressBar.setRoundCornerBar(accumulator.getBackground().getStyle().getShape().getCornerRadius());
                                        } catch (NullPointerException e) {
                                            // The default accumulator is null-checked at each
                                            // level, so it only fills the parts it defines and
                                            // leaves the rest of the bar as it was.
                                            Accumulator defaultAccumulator = LoyaltyManager.getInstance().config.getLoyalty().getAccumulator();
                                            if (defaultAccumulator != null) {
                                                if (defaultAccumulator.getBackground() != null && defaultAccumulator.getBackground().getStyle() != null) {
                                                    WPStyle background = defaultAccumulator.getBackground().getStyle();
                                                    if (background.getColor() != null && SyriraUtils.notNullOrEmpty(background.getColor().getColors())) {
                                                        progressBar.setColorBar(Color.parseColor(background.getColor().getColors().get(0)));
                                                    }
                                                    if (background.getShape() != null) {
                                                        progressBar.setRoundCornerBar(background.getShape().getCornerRadius());
                                                    }
                                                }
                                            }
                                        }

                                        // Same fallback as for the bar background, applied to the
                                        // progress fill colour and corner radius.
                                        try {
                                            progressBar.setColorProgress(Color.parseColor(accumulator.getProgress().getStyle().getColor().getColors().get(0)));
                                            progressBar.setRoundCornerProgress(accumulator.getProgress().getStyle().getShape().getCornerRadius());
                                        } catch (NullPointerException e) {
                                            Accumulator defaultAccumulator = LoyaltyManager.getInstance().config.getLoyalty().getAccumulator();
                                            if (defaultAccumulator != null) {
                                                if (defaultAccumulator.getProgress() != null && defaultAccumulator.getProgress().getStyle() != null) {
                                                    WPStyle progress = defaultAccumulator.getProgress().getStyle();
                                                    if (progress.getColor() != null && SyriraUtils.notNullOrEmpty(progress.getColor().getColors())) {
                                                        progressBar.setColorProgress(Color.parseColor(progress.getColor().getColors().get(0)));
                                                    }
                                                    if (progress.getShape() != null) {
                                                        progressBar.setRoundCornerProgress(progress.getShape().getCornerRadius());
                                                    }
                                                }
                                            }
                                        }

                                        // Current steps and total steps set the fill, 2 of 3 in
                                        // the example.
                                        progressBar.setCurrentProgress(currentStep);
                                        progressBar.setTargetProgress(stepsNumber);
                                        // bind percentage over bar
                                        Accumulator featuredAccumulator = featuredView.getAccumulator();
                                        // stepsNumber is at least 1 here because the steps list
                                        // was checked to be non-empty. Example: 2 of 3 gives
                                        // 66.67, truncated by the int cast to "66%".
                                        double percentage = ((double) currentStep / stepsNumber) * 100;
                                        progressPercentageText.setDisplayText((int) percentage + "%");
                                        try {
                                            // A null anywhere in the percent chain falls back to
                                            // the default accumulator's percent style, or leaves
                                            // the text unstyled.
                                            progressPercentageText.applyStyle(featuredAccumulator.getPercent().getStyle());
                                        } catch (NullPointerException e) {
                                            Accumulator defaultAccumulator = LoyaltyManager.getInstance().config.getLoyalty().getAccumulator();
                                            if (defaultAccumulator != null) {
                                                if (defaultAccumulator.getPercent() != null && defaultAccumulator.getPercent().getStyle() != null) {
                                                    progressPercentageText.applyStyle(defaultAccumulator.getPercent().getStyle());
                                                }
                                            }
                                        }
                                    }
                                    // This runs whether or not the first group has steps, so an
                                    // unlocked group always gets a countdown.
                                    startCountdown(currentGroup.getTimeLeft(), "unlocked");
                                    break;
                            }
                        }
                        // reward type section
                        if (showFooter && currentGroup.getReward() != null && currentGroup.getReward().getAssets() != null && currentGroup.getReward().getAssets().getFeaturedView() != null) {
                            WPImage rewardIcon = currentGroup.getReward().getAssets().getFeaturedView().getIcon();
                            if (rewardIcon != null) {
                                String rewardIconUrlString = rewardIcon.getUrl(language).get(0);
                                Syrira.getInstance().getImageLoader().show(rewardIconUrlString, rewardImageView);
                            }
                        }
                    }
                }
            }
            // Set once the first offer is an OBJECTIVES offer, even when it has no groups or
            // assets, so a later emission cannot fill the card in.
            dataLoaded = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys fall back to an empty string and 0, but without any arguments status stays
        // null and onCreateView throws on status.equals, so the fragment is meant to be made with
        // newInstance.
        if (getArguments() != null) {
            language = getArguments().getString("language", "");
            status = getArguments().getString("status", "");
            timeLeft = getArguments().getLong("timeLeft", 0);
        }
        // requireActivity needs the fragment attached, which holds during onCreate.
        viewModel = new ViewModelProvider(requireActivity()).get(FeaturedViewModel.class);
        displayContext = new LoyaltyTextResolver(requireActivity(), LoyaltyManager.getInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Layout choice: "completed" and "pending" with negative time use the completed layout,
        // "pending" with positive time uses the pending layout, and every other case, "unlocked"
        // and "pending" with 0 included, uses the unlocked layout.
        int fragmentLayout;
        // inflate crt fragment on match status
        if (status.equals("completed")) {
            fragmentLayout = R.layout.fragment_objectives_completed;
        } else {
            if (status.equals("pending") && timeLeft > 0) {
                fragmentLayout = R.layout.fragment_objectives_pending;
            } else {
                if (status.equals("pending") && timeLeft < 0) {
                    fragmentLayout = R.layout.fragment_objectives_completed;
                } else {
                    fragmentLayout = R.layout.fragment_objectives_unlocked;
                }
            }
        }
        return inflater.inflate(fragmentLayout, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling stops both ticks and onFinish, so a detached fragment never calls
        // clearFragment.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing here restarts the timer on resume; a timer starts again only from
        // bindFeaturedOffer, which runs once per view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // update crt views
        containerCard = view.findViewById(R.id.container);
        containerBackground = view.findViewById(R.id.container_item_background);
        headerCardView = view.findViewById(R.id.header_card_view);
        headerBackground = view.findViewById(R.id.header_item_background);
        rewardImageView = view.findViewById(R.id.group_reward_imageView);
        titleTextView = view.findViewById(R.id.group_title_textView);
        descriptionTextView = view.findViewById(R.id.group_description_textView);
        footerBackground = view.findViewById(R.id.footer_background);
        footerTimerIcon = view.findViewById(R.id.footer_timer_icon);
        footerTimerText = view.findViewById(R.id.footer_timer_text);
        footerViewMoreIcon = view.findViewById(R.id.footer_view_more_icon);
        footerViewMoreText = view.findViewById(R.id.footer_view_more_text);
        footerText = view.findViewById(R.id.footer_text);
        unlockedTitle = view.findViewById(R.id.unlocked_title);
        progressBar = view.findViewById(R.id.featured_objective_progress_bar);
        progressPercentageText = view.findViewById(R.id.progress_percentage_text);

        // bind featured offers, anew for each view
        dataLoaded = false;
        viewModel.featuredOffers.observe(getViewLifecycleOwner(), this::bindFeaturedOffer);
        // set on click listener for card
        if (status.equals("unlocked")) {
            containerCard.setOnClickListener(this::openObjectivesScreen);
        }
    }

    /**
     * Set as the card listener only for a pending group whose countdown was started.
     */
    @Override
    public void onClick(View v) {
        if (getActivity() != null) {
            ObjectivePendingDialog dialog = ObjectivePendingDialog.newInstance();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, null);
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state, at the cost of it not being restored with that state.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Logs a fixed debug line first, then skips a null intent and otherwise starts the activity
     * from the given fragment.
     */
    public static void startActivitySafely(FeaturedObjectiveFragment instance, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/syrira/syriraSDK/loyalty/ui/mainmenu/d;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        instance.startActivity(intent);
    }
}
