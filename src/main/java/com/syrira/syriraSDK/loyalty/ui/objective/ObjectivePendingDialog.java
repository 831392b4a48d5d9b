/*
 * Shows a full-screen dialog for a pending objective, with a countdown, the reward icon and an OK
 * button. The content comes from the first offer that the shared FeaturedViewModel publishes, and
 * the styling comes from the loyalty config. onCreate gets the session singletons and the
 * activity-scoped view model. onViewCreated finds the views, applies the window and background
 * styling, and then observes the featured offers, so each new list runs bindOffers. The countdown
 * timer is shared mutable state: bindOffers replaces it, onPause and onDetach cancel it, and when
 * it finishes it dismisses the dialog.
 */
package com.syrira.syriraSDK.loyalty.ui.objective;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.image.loader.ImageFetcher;
import com.syrira.syriraSDK.image.loader.ImageRequest;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.LoyaltyTextResolver;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPResizedText;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextResizedClaimButton;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.base.wrappers.particlesystem.WPParticleSystem;
import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPColor;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.loyalty.Group;
import com.syrira.syriraSDK.loyalty.model.loyalty.Offer;
import com.syrira.syriraSDK.loyalty.model.start.Card;
import com.syrira.syriraSDK.loyalty.model.start.Header;
import com.syrira.syriraSDK.loyalty.model.start.Popup;
import com.syrira.syriraSDK.loyalty.ui.mainmenu.FeaturedViewModel;
import com.syrira.syriraSDK.utils.SoundPlayer;
import com.syrira.syriraSDK.utils.SyriraUtils;

import java.util.List;
import java.util.Objects;

public final class ObjectivePendingDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Obtained from the activity, so it is the same instance other fragments of that activity use;
     * its featuredOffers list drives bindOffers.
     */
    private FeaturedViewModel viewModel;
    /**
     * Stored in onAttach and passed to the sound player when the OK button is pressed.
     */
    private Context context;
    private SoundPlayer soundPlayer;
    /**
     * Source of every config value read here; config and its loyalty section are dereferenced
     * without null checks in most places.
     */
    private LoyaltyManager loyaltySession;
    /**
     * Language key captured once in onCreate; used to pick localized URLs and text entries, so a
     * later language change is not reflected until the dialog is recreated.
     */
    private String locale;
    private LoyaltyTextResolver textResolver;
    /**
     * Found in onViewCreated; this dialog is its click listener, and bindOffers sets its label,
     * styles and background images.
     */
    WPTextResizedClaimButton okButton;
    private WPImageView backgroundImageView;
    private WPResizedText titleText;
    private WPTextView descriptionText;
    /**
     * Rewritten on every countdown tick with the remaining time.
     */
    WPTextView pendingTimeText;
    private WPImageView bottomImageView;
    /**
     * Looked up only in landscape, so it stays null in portrait.
     */
    WPImageView sideView;
    /**
     * At most one live timer: bindOffers cancels the previous one before creating a new one.
     */
    private CountDownTimer countDownTimer;
    private ImageView rewardImageView;
    private WPImageView screenBackground;
    /**
     * Hidden unless particles are enabled in config and the card background is a plain color.
     */
    private WPParticleSystem starParticles;
    /**
     * Round-tripped through the saved state bundle so its value survives recreation.
     */
    private boolean playedOpenSound;

    /**
     * static instance creator
     *
     * @return {@link ObjectivePendingDialog} instance
     */

    public static ObjectivePendingDialog newInstance() {
        // Takes no arguments; everything the dialog shows is read from singletons and the view
        // model once it is created.
        return new ObjectivePendingDialog();
    }

    /**
     * set the dialog background color
     *
     * @param color background color
     */

    private void setDialogBackground(int color) {
        // Needs an existing dialog with a window, otherwise requireNonNull throws
        // NullPointerException; onViewCreated calls it, when the dialog already exists.
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * set the loaded images to a background
     *
     * @param imageView background instance
     * @param url       urls of the images
     */

    private void loadImagesInto(final WPImageView imageView, List<String> url) {
        // Loading is asynchronous, so the background changes some time after this returns; the
        // whole bitmap list goes to the view.
        Syrira.getInstance().getImageLoader().load(url, new ImageFetcher.ImageLoadCallback<Bitmap>() {
            @Override
            public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> results) {
                imageView.setBackgroundImage(results);
            }

            // A failed load is ignored and the view keeps whatever background it had.
            @Override
            public void onFailed(ImageRequest<Bitmap> request) {
            }
        });
    }

    /**
     * binds the first objective offer to the views
     *
     * @param offers the objectives
     */

    private void bindOffers(List offers) {
        // Only the first offer is considered, and only when its type is "OBJECTIVES"; any other
        // first offer leaves the views untouched.
        if (SyriraUtils.notNullOrEmpty(offers)) {
            if (((Offer) (offers.get(0))).getType().equals("OBJECTIVES")) {
                Offer offer = (Offer) (offers.get(0));

                if (offer != null) {
                    if (loyaltySession.config.getLoyalty().getPopup() != null) {
                        Popup popup = loyaltySession.config.getLoyalty().getPopup();
                        if (popup.getBackgroundPortrait() != null) {
                            // The localized URL list for the portrait popup background is
                            // displayed by the image loader; this is used in both orientations.
                            if (popup.getBackgroundPortrait().getUrl(locale) != null) {
                                List<String> url = loyaltySession.config.getLoyalty().getPopup().getBackgroundPortrait().getUrl(locale);
                                Syrira.getInstance().getImageLoader().show(url, backgroundImageView);
                            }
                        }
                        // Layout 2 adds a glow built from the popup background gradient on top of
                        // the background image.
                        if (loyaltySession.config.getLoyalty().getLayout() == 2) {
                            if (popup.getBackground() != null) {
                                WPColor wpColor = popup.getBackground().getGradient();
                                if (wpColor != null) {
                                    backgroundImageView.setGlowBackground(wpColor.getStyle());
                                }
                            }
                        }
                    }
                    List<Group> groups = offer.getGroups();
                    if (SyriraUtils.notNullOrEmpty(groups)) {
                        // getCurrentGroup is used as a direct index into groups, so it must lie
                        // between 0 and groups.size() - 1.
                        Group group = groups.get(offer.getCurrentGroup());
                        if (group != null) {
                            if (group.getAssets() != null) {
                                if (group.getAssets().getDetailView() != null) {
                                    if (group.getAssets().getDetailView().getPending() != null) {

                                        // The title prefers the group's pending detail view text;
                                        // only when that title is absent does the popup header
                                        // title below take over.
                                        WPText wpDetailViewTitle = group.getAssets().getDetailView().getPending().getTitle();

                                        if (wpDetailViewTitle != null) {
                                            if (wpDetailViewTitle.getText() != null) {
                                                titleText.setDisplayText(wpDetailViewTitle.getText().get(locale));
                                            }
                                            if (wpDetailViewTitle.getStyle() != null) {
                                                titleText.applyStyle(wpDetailViewTitle.getStyle());
                                            }
                                        } else {
                                            // Fallback path: the popup header title fills the
                                            // title view, with text and style applied
                                            // independently when each is present.
                                            if (loyaltySession.config.getLoyalty().getPopup() != null) {
                                                Header header = loyaltySession.config.getLoyalty().getPopup().getHeader();
                                                if (header != null) {
                                                    if (header.getTitle() != null) {
                                                        if (header.getTitle().getText() != null) {
                                                            titleText.setDisplayText(loyaltySession.config.getLoyalty().getPopup().getHeader().getTitle().getText().get(locale));
                                                        }
                                                        if (header.getTitle().getStyle() != null) {
                                                            titleText.applyStyle(loyaltySession.config.getLoyalty().getPopup().getHeader().getTitle().getStyle());
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The description has no fallback; when the pending view
                                        // lacks one, the view keeps its layout content.
                                        WPText wpTxtDescription = group.getAssets().getDetailView().getPending().getDescription();
                                        if (wpTxtDescription != null) {
                                            if (wpTxtDescription.getText() != null) {
                                                descriptionText.setDisplayText(wpTxtDescription.getText().get(locale));
                                            }
                                            if (wpTxtDescription.getStyle() != null) {
                                                descriptionText.applyStyle(wpTxtDescription.getStyle());
                                            }
                                        }

                                        if (group.getAssets().getDetailView().getPending().getTimer() != null) {
                                            WPText wpTxtTimer = group.getAssets().getDetailView().getPending().getTimer();
                                            // getTimeLeft is treated as an absolute
                                            // epoch-millisecond deadline, so subtracting now gives
                                            // the remaining duration; e.g. a deadline 90000 ms
                                            // ahead gives a 90 s timer ticking about every second,
                                            // while a deadline already passed gives a non-positive
                                            // value and CountDownTimer calls onFinish at once,
                                            // dismissing the dialog.
                                            long timeLeft = group.getTimeLeft() - System.currentTimeMillis();
                                            // A new timer is created on every bind; the previous
                                            // one is cancelled first, so only one ticks and
                                            // dismisses.
                                            if (countDownTimer != null)
                                                countDownTimer.cancel();
                                            // Each tick reformats the remaining milliseconds
                                            // through SyriraUtils and reapplies the timer style
                                            // from the config.
                                            countDownTimer = new CountDownTimer(timeLeft, 1000) {
                                                public void onTick(long millisUntilFinished) {
                                                    pendingTimeText.setDisplayText(SyriraUtils.buildPendingObjectiveCountdownText(millisUntilFinished));
                                                    pendingTimeText.applyStyle(wpTxtTimer.getStyle());
                                                }

                                                public void onFinish() {
                                                    // Reaching zero closes the dialog without the close
                                                    // sound that onClick plays.
                                                    dismiss();
                                                }
                                            }.start();
                                        }

                                    }
                                }
                            }
                            // Only the first URL of the locale's icon list is shown for the
                            // reward.
                            if (group.getReward() != null) {
                                if (group.getReward().getAssets() != null) {
                                    if (group.getReward().getAssets().getDetailView() != null) {

                                        WPImage wpImageReward = group.getReward().getAssets().getDetailView().getIcon();
                                        if (wpImageReward != null) {
                                            if (wpImageReward.getUrl() != null) {
                                                Syrira.getInstance().getImageLoader().show(wpImageReward.getUrl(locale).get(0), rewardImageView);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The popup button's style applies when the config has a popup with a button.
                    okButton.setLabel(textResolver.resolve("ok"));
                    if (loyaltySession.config.getLoyalty().getPopup() != null && loyaltySession.config.getLoyalty().getPopup().getButton() != null) {
                        okButton.applyStyle(loyaltySession.config.getLoyalty().getPopup().getButton().getStyle());
                    }

                    // The enabled-button title style is applied after the popup button style, so
                    // it is the last style call the OK button receives when both exist.
                    if (loyaltySession.config.getLoyalty().getButtons() != null) {
                        if (loyaltySession.config.getLoyalty().getButtons().getEnabledButton() != null) {
                            if (loyaltySession.config.getLoyalty().getButtons().getEnabledButton().getTitle() != null) {
                                okButton.applyStyle(loyaltySession.config.getLoyalty().getButtons().getEnabledButton().getTitle().getStyle());
                            }
                        }
                    }

                    if (loyaltySession.config.getLoyalty().getButtons() != null) {
                        if (loyaltySession.config.getLoyalty().getButtons().getEnabledButton() != null) {
                            // Only an image background is used for the button; any other asset
                            // type leaves the button background as laid out.
                            WPAsset wpObjDetailsButton = loyaltySession.config.getLoyalty().getButtons().getEnabledButton().getBackground();
                            if (wpObjDetailsButton instanceof WPImage) {
                                WPImage wpObjectImageButton = (WPImage) wpObjDetailsButton;
                                Syrira.getInstance().getImageLoader().load(wpObjectImageButton.getUrl(locale), new ImageFetcher.ImageLoadCallback<Bitmap>() {
                                    @Override
                                    public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> results) {
                                        // Set asynchronously once the bitmaps arrive; a failure
                                        // keeps the default background.
                                        okButton.setBackgroundImages(results);
                                    }

                                    @Override
                                    public void onFailed(ImageRequest<Bitmap> request) {
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * colors the status and navigation bars of the dialog window
     *
     * @param color bar color
     */

    private void applyStatusBarColor(int color) {
        // Status and navigation bar colors need API 21; clearing the translucent flag and drawing
        // the system bar backgrounds lets the colors set below show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(color);
            getDialog().getWindow().setNavigationBarColor(color);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Restores the open-sound flag written by onSaveInstanceState when the dialog is
        // recreated.
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            playedOpenSound = savedInstanceState.getBoolean("playedScreenOpenSound");
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the sound call in onClick.
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The close sound is started before dismissing, so the sound plays as the dialog closes.
        soundPlayer.playSoundEvent(context, "popupClose");
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is built, for the transparent theme to take
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Transparent);
        soundPlayer = SoundPlayer.getInstance();
        // The session, its language and the text resolver are fetched once per fragment instance
        // and reused by every later callback.
        loyaltySession = com.syrira.syriraSDK.loyalty.LoyaltyManager.getInstance();
        locale = loyaltySession.getLanguage();
        textResolver = new LoyaltyTextResolver(getActivity(), loyaltySession);
        // Scoped to the activity rather than this fragment, so the offers list outlives this
        // dialog and is shared.
        viewModel = new ViewModelProvider(requireActivity()).get(FeaturedViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, as the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_objective_pending, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the ticks once detached, so onFinish cannot call dismiss on a fragment no longer
        // attached.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is cancelled on pause and nothing in this class restarts it; a new timer
        // appears only when bindOffers runs again.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the flag that onActivityCreated reads back.
        outState.putBoolean("playedScreenOpenSound", playedOpenSound);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bottomImageView = view.findViewById(R.id.imageViewBottom);
        okButton = view.findViewById(R.id.ok_button);
        backgroundImageView = view.findViewById(R.id.background_image_view);
        titleText = view.findViewById(R.id.title_text_view);
        rewardImageView = view.findViewById(R.id.reward_item_image);
        descriptionText = view.findViewById(R.id.description_text_view);
        pendingTimeText = view.findViewById(R.id.pending_time_text_view);
        starParticles = view.findViewById(R.id.image_view_star);
        screenBackground = view.findViewById(R.id.screen_background);

        // The only click target; onClick does not check which view was pressed.
        okButton.setOnClickListener(this);

        // When the loyalty section is missing, the window keeps its theme colors and the particles
        // stay visible.
        if (loyaltySession.config.getLoyalty() != null) {
            WPAsset wpBackground;
            // particles are only shown over a plain color background
            boolean showParticles = true;

            Card card = loyaltySession.config.getLoyalty().getCard();
            // Orientation picks the portrait (P) or landscape (L) variants of the card background
            // and bar color.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                wpBackground = card.getBackgroundP();
                // The bar color is the first entry of the navigation bar color list;
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
                int backgroundColor = Color.parseColor(card.getNavigationBarColorP().getStyle().getColor().getColors().get(0));

                // A color background tints the whole dialog window. An image background is loaded
                // into screenBackground instead, and any non-color background switches particles
                // off.
                if (wpBackground instanceof WPColor) {
                    setDialogBackground(Color.parseColor(wpBackground.getStyle().getColor().getColors().get(0)));
                } else {
                    if (wpBackground instanceof WPImage) {
                        loadImagesInto(screenBackground, ((WPImage) wpBackground).getUrl(locale));
                    }
                    showParticles = false;
                }
                applyStatusBarColor(backgroundColor);
            } else {
                wpBackground = card.getBackgroundL();
                int backgroundColor = Color.parseColor(card.getNavigationBarColorL().getStyle().getColor().getColors().get(0));

                // Same rule as the portrait branch, using the landscape assets.
                if (wpBackground instanceof WPColor) {
                    setDialogBackground(Color.parseColor(wpBackground.getStyle().getColor().getColors().get(0)));
                } else {
                    if (wpBackground instanceof WPImage) {
                        loadImagesInto(screenBackground, ((WPImage) wpBackground).getUrl(locale));
                    }
                    showParticles = false;
                }
                applyStatusBarColor(backgroundColor);
            }
            // Particles are hidden when they are disabled in config or when the background is not
            // a plain color.
            if (!loyaltySession.config.getLoyalty().isEnableParticles() || !showParticles) {
                starParticles.setVisibility(View.GONE);
            }
        }

        // The side view exists only in the landscape layout, so it is looked up and styled only
        // here.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sideView = view.findViewById(R.id.side_view);
            {
                if (loyaltySession.config.getLoyalty().getPopup() != null) {
                    if (loyaltySession.config.getLoyalty().getPopup().getSideView() != null) {
                        WPAsset wpObjDetailSideView = loyaltySession.config.getLoyalty().getPopup().getSideView().getBackground();
                        if (wpObjDetailSideView != null) {
                            if (wpObjDetailSideView instanceof WPColor) {
                                // A color side view gets the color and the rounded corners from
                                // the same style object; applyColor returns the view so the call
                                // can be chained.
                                sideView.applyColor(wpObjDetailSideView.getStyle().getColor()).setRoundCorners(wpObjDetailSideView.getStyle().getShape());
                            } else {
                                if (wpObjDetailSideView instanceof WPImage) {
                                    WPImage wpObjectImageSideView = (WPImage) wpObjDetailSideView;
                                    // An image side view is loaded asynchronously, and a failed
                                    // load leaves it unstyled.
                                    Syrira.getInstance().getImageLoader().load(wpObjectImageSideView.getUrl(locale), new ImageFetcher.ImageLoadCallback<Bitmap>() {
                                        @Override
                                        public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> results) {
                                            sideView.setBackgroundImage(results);
                                        }

                                        @Override
                                        public void onFailed(ImageRequest<Bitmap> request) {
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        }

        // The header separator image goes into the bottom view when both the separator and the
        // view exist, so layouts without that view are skipped.
        if (loyaltySession.config.getLoyalty().getPopup() != null) {
            Header header = loyaltySession.config.getLoyalty().getPopup().getHeader();
            if (header != null) {
                if (header.getSeparator() != null) {
                    if (bottomImageView != null) {
                        Syrira.getInstance().getImageLoader().show(header.getSeparator().getUrl(locale), bottomImageView);
                    }
                }
            }
        }

        // Observing with the view lifecycle owner stops updates once the view is destroyed; each
        // new offers list rebinds the views and restarts the countdown.
        viewModel.featuredOffers.observe(
                getViewLifecycleOwner(),
                this::bindOffers
        );
    }
}
