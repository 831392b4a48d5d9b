/*
 * Shows a transparent-themed loyalty dialog whose content depends on a type kept in the fragment
 * arguments: types 1 and 5 show a request result chosen by its status code, type 2 fetches and
 * shows one offer's details, and type 3 shows reward details parsed from the payload. The factory
 * methods fill the arguments, onCreate reads them along with the shared LoyaltyManager config and
 * language, and onViewCreated binds the views, styles the window and fills in the content. The
 * host activity must implement OnFragmentInteractionListener, which gets confirm and dismiss
 * events tagged with the dialog type. A pending claim and whether the opening sound has played are
 * saved across recreation.
 */
package com.syrira.syriraSDK.loyalty.ui.objective;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.core.network.request.http.NetworkTask;
import com.syrira.syriraSDK.image.loader.ImageFetcher;
import com.syrira.syriraSDK.image.loader.ImageRequest;
import com.syrira.syriraSDK.network.request.SyriraApi;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.LoyaltyTextResolver;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPResizedText;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextResizedClaimButton;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.base.wrappers.particlesystem.WPParticleSystem;
import com.syrira.syriraSDK.loyalty.base.wrappers.progress.WPBlinkLoader;
import com.syrira.syriraSDK.loyalty.base.wrappers.progress.WPProgress;
import com.syrira.syriraSDK.loyalty.model.base.DialogModel;
import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPBackground;
import com.syrira.syriraSDK.loyalty.model.base.WPColor;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.loyalty.DetailView;
import com.syrira.syriraSDK.loyalty.model.loyalty.ItemsQueryModel;
import com.syrira.syriraSDK.loyalty.model.start.Card;
import com.syrira.syriraSDK.loyalty.model.start.Header;
import com.syrira.syriraSDK.loyalty.model.start.Popup;
import com.syrira.syriraSDK.utils.SoundPlayer;
import com.syrira.syriraSDK.utils.log.Logger2;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.SdkException;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that shows claim results, offer details or reward details.
 */
public final class RedeemDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * True while the host's claim is being processed. It is saved under "state" and restored in
     * onCreate, so a rebuilt view shows the blinking loader instead of the claim button. Only
     * startLoading sets it to true here.
     */
    public boolean claimPending;
    /**
     * The attached activity, set in onAttach and cleared in onDetach. Callbacks that check it for
     * null skip notifying once the fragment is detached.
     */
    private OnFragmentInteractionListener listener;
    /**
     * Popup section of the loyalty config. It stays null when the config has no loyalty part, and
     * then onViewCreated returns before filling any content.
     */
    private Popup popup;
    /**
     * Resolves text keys such as "ok" or "success_title" into display strings. It is created only
     * when the loyalty config exists.
     */
    private LoyaltyTextResolver localizer;
    private LoyaltyManager loyaltyManager;
    private String language;
    public WPTextResizedClaimButton claimButton;
    /**
     * Request result for types 1, 3 and 5; its status code and response body drive the content.
     * newInstanceForOffer never sets it, so it is null for type 2.
     */
    private NetworkResponse payload;
    /**
     * Chooses the content branch in onViewCreated and is passed back in every listener callback.
     * The values used are 1 and 5 (request result), 2 (offer details) and 3 (reward details).
     */
    private int dialogType;

    private WPImageView backgroundImageView;
    private WPProgress progressBar;
    private WPResizedText titleTextView;
    private WPTextView descriptionTextView;
    private ImageView rewardItemImage;
    private WPParticleSystem particleSystem;
    /**
     * Full-screen backdrop that receives the card's background image when that background is an
     * image rather than a color.
     */
    protected WPImageView screenBackground;
    /**
     * Activity context saved in onAttach and used to play sound events.
     */
    private Context context;
    private WPImageView leftIconView, rightIconView, separatorView;
    private ImageView closeButton;
    private SoundPlayer soundPlayer;
    /**
     * Bound only in landscape, where its background comes from the popup's side view asset.
     */
    WPImageView sideView;
    public WPBlinkLoader blinkLoader;
    /**
     * Set only by newInstanceForOffer; it is the single id queried in the type 2 branch.
     */
    private String offerId;
    /**
     * Guards playSoundOnce. It is saved under "playedScreenOpenSound" and restored in
     * onActivityCreated, so recreating the dialog, for example on rotation, does not replay the
     * opening sound.
     */
    private boolean openSoundPlayed;

    public RedeemDialogFragment() {
    }

    /**
     * Returns a new instance of this fragment showing the no internet result.
     */
    public static RedeemDialogFragment newInstance() {
        // Builds a type 1 dialog whose payload carries the no-connection status and an empty body,
        // so onViewCreated takes the no-internet branch.
        RedeemDialogFragment fragment = new RedeemDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("payload", new NetworkResponse(NetworkTask.NO_CONNECTION, ""));
        args.putInt("dialog_type", 1);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Generic factory: the caller supplies both the result payload and the dialog type, for
     * example 5 for a result or 3 for reward details.
     */
    public static RedeemDialogFragment newInstanceWithPayload(NetworkResponse payload, int type) {
        RedeemDialogFragment fragment = new RedeemDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("payload", payload);
        args.putInt("dialog_type", type);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Type 2 dialog: it has no payload, only the offer id that onViewCreated uses to query the
     * server for that offer's details.
     */
    public static RedeemDialogFragment newInstanceForOffer(String itemId) {
        RedeemDialogFragment fragment = new RedeemDialogFragment();
        Bundle args = new Bundle();
        args.putString("OFFER_ID", itemId);
        args.putInt("dialog_type", 2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fallback background used when the payload has no detail view or cannot be parsed. It applies
     * the popup gradient as a glow in layout 2, then shows the popup's portrait background image
     * and sets the claim button label to "ok".
     */
    private void setupPortraitBackground() {
        // Without a popup config there is nothing to style, and the accesses below would fail.
        if (popup == null) {
            return;
        }
        if (loyaltyManager.config.getLoyalty().getLayout() == 2 && popup.getBackground() != null) {
            WPColor gradient = popup.getBackground().getGradient();
            if (gradient != null) {
                if (backgroundImageView != null) {
                    backgroundImageView.setGlowBackground(gradient.getStyle());
                }
            }
        }
        if (popup.getBackgroundPortrait() != null) {
            List<String> url = popup.getBackgroundPortrait().getUrl(language);
            Syrira.getInstance().getImageLoader().show(url, backgroundImageView);
            configureClaimButton("ok");
        }
    }

    /**
     * Registered in onViewCreated as the background view's third-slice position listener. It moves
     * the close button so that it sits over that slice, but only in layouts 0 and 1. Example: x =
     * 200 and a button height of 82 give 200 - 82/4 = 200 - 20 = 180, because the division is on
     * ints.
     */
    private void updateCloseButtonOffset(float x, float y) {
        if (loyaltyManager.config.getLoyalty().getLayout() == 0 || loyaltyManager.config.getLoyalty().getLayout() == 1) {
            closeButton.setTranslationY(x - closeButton.getHeight() / 4);
        }
    }

    /**
     * Paints the status and navigation bars with one color. This needs API 21 or later; on older
     * versions nothing changes.
     */
    private void setSystemBarsColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clearing translucent status and enabling system bar backgrounds are required for
            // setStatusBarColor to take effect. requireNonNull throws if the dialog or its window
            // does not exist yet.
            Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            getDialog().getWindow().setStatusBarColor(color);
            getDialog().getWindow().setNavigationBarColor(color);
        }
    }

    /**
     * Shows the popup background and, if a header image is configured, that header stacked after
     * it. In layout 2 it also applies a glow gradient, taken first from the detail view and
     * otherwise from the popup background. Used by type 2 and 3 content and by results whose
     * payload contains a detail view.
     */
    private void loadDetailBackground(int orientation, DetailView detailView) {
        List<String> url;
        // The list returned for the portrait background is extended in place with the header URL
        // below, and the whole list goes to the image loader.
        url = loyaltyManager.config.getLoyalty().getPopup().getBackgroundPortrait().getUrl(language);
        if (loyaltyManager.config.getLoyalty().getPopup().getHeader().getImage() != null) {
            backgroundImageView.setHasHeader(true);
            // Only the first URL of the header image is used. The landscape variant is picked in
            // landscape orientation, yet the presence check above looks only at the portrait
            // header image.
            String headerUrl = String.valueOf((orientation == Configuration.ORIENTATION_LANDSCAPE ? loyaltyManager.config.getLoyalty().getPopup().getHeader().getImageLandscape() : loyaltyManager.config.getLoyalty().getPopup().getHeader().getImage()).getUrl(language).get(0));
            url.add(headerUrl);
        } else backgroundImageView.setHasHeader(false);

        // The glow is applied only in layout 2. A detail view's own gradient takes priority, and
        // if the detail view has no background the popup background's gradient is used instead.
        if (detailView != null && loyaltyManager.config.getLoyalty().getLayout() == 2) {
            if (detailView.getBackground() != null) {
                WPColor gradient = detailView.getBackground().getGradient();
                if (gradient != null) {
                    backgroundImageView.setGlowBackground(gradient.getStyle());
                }
            } else {
                WPBackground bg = loyaltyManager.config.getLoyalty().getPopup().getBackground();
                if (bg != null) {
                    WPColor gradient = bg.getGradient();
                    if (gradient != null) {
                        backgroundImageView.setGlowBackground(gradient.getStyle());
                    }
                }
            }
        }

        Syrira.getInstance().getImageLoader().show(url, backgroundImageView);
    }

    /**
     * Loads bitmaps asynchronously and hands them all to the view. If loading fails, only a
     * warning is logged and the view keeps whatever it showed before.
     */
    private void loadBackgroundImage(final WPImageView imageView, List<String> url) {
        Syrira.getInstance().getImageLoader().load(url, new ImageFetcher.ImageLoadCallback<Bitmap>() {
            @Override
            public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> bitmapList) {
                imageView.setBackgroundImage(bitmapList);
            }

            @Override
            public void onFailed(ImageRequest request) {
                Logger2.warn("setWPImageView: -1");
            }
        });
    }

    /**
     * Labels the claim button with the localized text for the given key, styles it from the
     * popup's button config and makes it visible. If the enabled-button asset is an image, its
     * bitmaps are loaded asynchronously and replace the button background; a failed load leaves
     * the styled background.
     */
    private void configureClaimButton(String buttonlabel) {
        claimButton
                .setLabel(localizer.resolve(buttonlabel))
                .applyStyle(LoyaltyManager.getInstance().config.getLoyalty().getPopup().getButton().getStyle());
        claimButton.setVisibility(View.VISIBLE);

        WPAsset background = loyaltyManager.config.getLoyalty().getButtons().getEnabledButton().getBackground();
        if (background instanceof WPImage) {
            Syrira.getInstance().getImageLoader().load(((WPImage) background).getUrl(language), new ImageFetcher.ImageLoadCallback<Bitmap>() {
                @Override
                public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> bitmapList) {
                    claimButton.setBackgroundImages(bitmapList);
                }

                @Override
                public void onFailed(ImageRequest request) {
                }
            });
        }
    }

    /**
     * Fills the dialog window with a solid color. Used when the card background is a color, which
     * also allows particles to show.
     */
    private void setWindowBackgroundColor(int bgcolor) {
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setBackgroundDrawable(new ColorDrawable(bgcolor));
    }

    /**
     * Plays a sound at most once per dialog. Later calls, including calls after recreation, are
     * ignored once the flag has been set or restored.
     */
    private void playSoundOnce(String label) {
        if (!openSoundPlayed) {
            soundPlayer.playSoundEvent(context, label);
            openSoundPlayed = true;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the sound flag here rather than in onCreate, so it is in place before any
            // playSoundOnce call made when the view is rebuilt.
            openSoundPlayed = savedInstanceState.getBoolean("playedScreenOpenSound");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity itself must be the listener, otherwise attaching fails with a
        // RuntimeException naming the context.
        if (context instanceof OnFragmentInteractionListener) {
            this.context = context;
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onDialogDismissed(dialogType);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok_button) {
            // type 3 stays open after confirming
            if (dialogType != 3) {
                SoundPlayer.getInstance().playSoundEvent(context, "buttonClicked");
                if (listener != null) {
                    listener.onDialogConfirmed(dialogType);
                }
                this.dismiss();
            } else {
                SoundPlayer.getInstance().playSoundEvent(context, "buttonClicked");
                if (listener != null) {
                    listener.onDialogConfirmed(dialogType);
                }
            }
        } else if (v.getId() == R.id.close_button) {
            // The close button reports a dismissal rather than a confirmation, then closes the
            // dialog.
            SoundPlayer.getInstance().playSoundEvent(context, "popupClose");
            listener.onDialogDismissed(dialogType);
            this.dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Factories that do not set a key leave its default here: payload and offerId become null
        // and dialogType becomes 0.
        if (getArguments() != null) {
            payload = getArguments().getParcelable("payload");
            dialogType = getArguments().getInt("dialog_type");
            offerId = getArguments().getString("OFFER_ID");
        }
        if (savedInstanceState != null) {
            claimPending = savedInstanceState.getBoolean("state");
        }

        // Applies the transparent theme; the window background and system bars are then painted in
        // onViewCreated.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Transparent);
        loyaltyManager = LoyaltyManager.getInstance();
        language = loyaltyManager.getLanguage();
        // Without a loyalty config, popup and localizer stay null and onViewCreated skips all
        // config-driven styling and content.
        if (loyaltyManager.config.getLoyalty() != null) {
            popup = loyaltyManager.config.getLoyalty().getPopup();
            localizer = new LoyaltyTextResolver(getActivity(), loyaltyManager);
            loyaltyManager.analytics.trackScreen("General Dialog");

        }
        soundPlayer = SoundPlayer.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutRes;
        // Layout 2 has its own layout file; every other layout value, or no loyalty config, uses
        // the default one.
        layoutRes = loyaltyManager.config.getLoyalty() == null || loyaltyManager.config.getLoyalty().getLayout() != 2 ? R.layout.dialog_redeem : R.layout.dialog_redeem2;

        return inflater.inflate(layoutRes, container, false);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // keeps a retained dialog from being dismissed when its view is destroyed
        if ((dialog != null) && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
        loyaltyManager.analytics.endScreen("redeem dialog");
        // Stops a loader that was started by startLoading or by a restored pending claim, so it
        // does not keep running after its view is gone.
        if (blinkLoader.running) {
            blinkLoader.stop();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle out) {
        // These two flags are the only state saved by this fragment; everything else is rebuilt
        // from the arguments and the config.
        super.onSaveInstanceState(out);
        out.putBoolean("state", claimPending);
        out.putBoolean("playedScreenOpenSound", openSoundPlayed);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Captured once for the type 2 query; orientation selects the landscape or portrait assets
        // used throughout this method.
        SyriraApi networkManager = Syrira.getInstance().networkManager;
        int orientation = getResources().getConfiguration().orientation;
        screenBackground = view.findViewById(R.id.screen_background);
        particleSystem = view.findViewById(R.id.image_view_star);
        backgroundImageView = view.findViewById(R.id.background_image_view);
        titleTextView = view.findViewById(R.id.title_text_view);

        leftIconView = view.findViewById(R.id.imageViewLeft);
        rightIconView = view.findViewById(R.id.imageViewRight);
        separatorView = view.findViewById(R.id.imageViewBottom);
        rewardItemImage = view.findViewById(R.id.reward_item_image);
        descriptionTextView = view.findViewById(R.id.description_text_view);
        closeButton = view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        progressBar = view.findViewById(R.id.progress_bar);
        claimButton = view.findViewById(R.id.ok_button);
        blinkLoader = view.findViewById(R.id.dotLoading);
        claimButton.setOnClickListener(this);
        // Blinking and neutral colors are set to the same fixed gray.
        blinkLoader.setBlinkingColor(Color.parseColor("#918E8E"));
        blinkLoader.setNeutralColor(Color.parseColor("#918E8E"));

        int color = Color.WHITE;
        boolean hasBackground=false;
        // The card config supplies separate portrait (P) and landscape (L) backgrounds and bar
        // colors. Each color value is read from the first entry of the style's color list.
        if (loyaltyManager.config.getLoyalty() != null) {
            Card card = loyaltyManager.config.getLoyalty().getCard();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                WPAsset background = card.getBackgroundP();
                color = Color.parseColor(card.getNavigationBarColorP().getStyle().getColor().getColors().get(0));

                // Only a color background sets hasBackground; an image background is loaded into
                // screenBackground and leaves particles hidden.
                if (background instanceof WPColor) {
                    hasBackground=true;
                    setWindowBackgroundColor(Color.parseColor(background.getStyle().getColor().getColors().get(0)));
                } else if (background instanceof WPImage) {
                    loadBackgroundImage(screenBackground, ((WPImage) background).getUrl(language));
                }
            } else {
                WPAsset background = card.getBackgroundL();
                color = Color.parseColor(card.getNavigationBarColorL().getStyle().getColor().getColors().get(0));
                if (background instanceof WPColor) {
                    hasBackground=true;
                    setWindowBackgroundColor(Color.parseColor(background.getStyle().getColor().getColors().get(0)));
                } else if (background instanceof WPImage) {
                    loadBackgroundImage(screenBackground, ((WPImage) background).getUrl(language));
                }
            }
            setSystemBarsColor(color);

            // particles are only shown over a plain color background
            if (!loyaltyManager.config.getLoyalty().isEnableParticles() || !hasBackground) {
                particleSystem.setVisibility(View.GONE);
            }
        }
        // Keeps the fragment instance across configuration changes; onDestroyView relies on this
        // to avoid dismissing the dialog.
        setRetainInstance(true);


        if (loyaltyManager.config.getLoyalty() != null) {
            // Returning here leaves the window styling done above but shows no header, content or
            // close icon.
            if (popup == null) return;

            // Each header icon is loaded only if both the asset and its view exist, since the two
            // layout files may not contain all three views.
            Header header = loyaltyManager.config.getLoyalty().getPopup().getHeader();
            if (header != null) {
                if (header.getLeftIcon() != null && leftIconView != null) {
                    Syrira.getInstance().getImageLoader()
                            .show(loyaltyManager.config.getLoyalty().getPopup().getHeader().getLeftIcon().getUrl(language), leftIconView);
                }
                if (header.getRightIcon() != null && rightIconView != null) {
                    Syrira.getInstance().getImageLoader()
                            .show(loyaltyManager.config.getLoyalty().getPopup().getHeader().getRightIcon().getUrl(language), rightIconView);
                }
                if (header.getSeparator() != null && separatorView != null) {
                    Syrira.getInstance().getImageLoader()
                            .show(loyaltyManager.config.getLoyalty().getPopup().getHeader().getSeparator().getUrl(language), separatorView);
                }
            }
            Syrira.getInstance().getImageLoader().show(loyaltyManager.config.getLoyalty().getIcons().getCloseIcon().getUrl(language), closeButton);
            switch (dialogType) {
                // result of a request, chosen by its status code
                case 1:
                case 5:
                    // Content is picked from the response status code. HTTP 200 and 2000 are
                    // success cases, and every code not listed falls to the default branch, which
                    // reads server-provided texts.
                    switch (payload.statusCode) {
                        case HttpURLConnection.HTTP_OK: {
                            playSoundOnce("claimSuccess");
                            claimButton.setVisibility(View.VISIBLE);
                            Syrira.getInstance().getImageLoader().show(loyaltyManager.config.getLoyalty().getRedemptionRandomSuccess().getUrl(language), rewardItemImage);

                            titleTextView
                                    .setDisplayText(localizer.resolve("success_title"))
                                    .applyStyle(popup.getHeader().getTitle().getStyle());
                            descriptionTextView
                                    .setDisplayText(localizer.resolve("success_purchase"))
                                    .applyStyle(popup.getDescription().getStyle());
                            break;
                        }

                        case NetworkTask.NO_CONNECTION: {
                            playSoundOnce("claimError");
                            claimButton.setVisibility(View.VISIBLE);
                            Syrira.getInstance().getImageLoader().show(loyaltyManager.config.getLoyalty().getRedemptionRandomFailure().getUrl(language), rewardItemImage);
                            titleTextView
                                    .setDisplayText(localizer.resolve("no_internet_title"))
                                    .applyStyle(popup.getHeader().getTitle().getStyle());
                            descriptionTextView
                                    .setDisplayText(localizer.resolve("no_internet_description"))
                                    .applyStyle(popup.getDescription().getStyle());
                            loyaltyManager.analytics.trackError("No internet connection.", payload.statusCode, "client");
                            break;
                        }

                        case 916:
                        case 1000: {
                            playSoundOnce("claimError");
                            claimButton.setVisibility(View.VISIBLE);
                            Syrira.getInstance().getImageLoader().show(loyaltyManager.config.getLoyalty().getRedemptionRandomFailure().getUrl(language), rewardItemImage);
                            titleTextView
                                    .setDisplayText(localizer.resolve("reward_error_title"))
                                    .applyStyle(popup.getHeader().getTitle().getStyle());
                            descriptionTextView
                                    .setDisplayText(localizer.resolve("reward_error_description"))
                                    .applyStyle(popup.getDescription().getStyle());
                            break;
                        }

                        // Unlike the other error cases, 501 and 502 show no failure image here and
                        // do not make the claim button visible; the button is configured after the
                        // switch.
                        case 501:
                        case 502: {
                            playSoundOnce("claimError");
                            titleTextView
                                    .setDisplayText(localizer.resolve("server_error_title"))
                                    .applyStyle(popup.getHeader().getTitle().getStyle());
                            descriptionTextView
                                    .setDisplayText(localizer.resolve("server_error_description"))
                                    .applyStyle(popup.getDescription().getStyle());
                            loyaltyManager.analytics.trackError("Server unavailable.", payload.statusCode, "server");
                            break;
                        }

                        // Uses the same texts and error tracking as 501 and 502, but also shows
                        // the failure image.
                        case 555: {
                            playSoundOnce("claimError");
                            Syrira.getInstance().getImageLoader().show(loyaltyManager.config.getLoyalty().getRedemptionRandomFailure().getUrl(language), rewardItemImage);
                            titleTextView
                                    .setDisplayText(localizer.resolve("server_error_title"))
                                    .applyStyle(popup.getHeader().getTitle().getStyle());
                            descriptionTextView
                                    .setDisplayText(localizer.resolve("server_error_description"))
                                    .applyStyle(popup.getDescription().getStyle());
                            loyaltyManager.analytics.trackError("Server unavailable.", payload.statusCode, "server");
                            break;
                        }

                        // Same success title as HTTP 200, but with the achievement description and
                        // no reward image.
                        case 2000: {
                            playSoundOnce("claimSuccess");
                            titleTextView
                                    .setDisplayText(localizer.resolve("success_title"))
                                    .applyStyle(popup.getHeader().getTitle().getStyle());
                            descriptionTextView
                                    .setDisplayText(localizer.resolve("achievement_success_description"))
                                    .applyStyle(popup.getDescription().getStyle());
                            break;
                        }

                        default: {

                            playSoundOnce("claimError");
                            try {
                                // The error message is expected to be JSON with "title" and
                                // "description" objects keyed by language, e.g.
                                // {"title":{"en":"Oops"},"description":{"en":"Try later"}} with
                                // language "en". A missing key or invalid JSON falls to the
                                // general error texts, and then no failure image is shown.
                                JSONObject errorTexts = new JSONObject(payload.getErrorMessage());

                                titleTextView.setDisplayText(errorTexts.getJSONObject("title").getString(language))
                                        .applyStyle(popup.getHeader().getTitle().getStyle());
                                descriptionTextView.setDisplayText(errorTexts.getJSONObject("description").getString(language))
                                        .applyStyle(popup.getDescription().getStyle());
                                Syrira.getInstance().getImageLoader().show(loyaltyManager.config.getLoyalty().getRedemptionRandomFailure().getUrl(language), rewardItemImage);

                            } catch (JSONException e) {
                                titleTextView.setDisplayText(localizer.resolve("general_error_title"))
                                        .applyStyle(popup.getHeader().getTitle().getStyle());
                                descriptionTextView.setDisplayText(localizer.resolve("general_error_description"))
                                        .applyStyle(popup.getDescription().getStyle());
                            }
                            loyaltyManager.analytics.trackError("Unknown Error", payload.statusCode, "unknown");
                        }
                    }

                    // After the texts are set, the background is chosen from the response body. A
                    // detail view selects loadDetailBackground; its absence, or any parse failure
                    // or null access, falls back to setupPortraitBackground. In both cases the
                    // claim button ends up labeled "ok".
                    try {
                        DialogModel dialogModel = JsonMapper.fromJson(DialogModel.class, new JSONObject(payload.response));
                        if (dialogModel == null || dialogModel.getAssets() == null || dialogModel.getAssets().getDetailView() == null) {
                            setupPortraitBackground();
                        } else {
                            DetailView detailView = dialogModel.getAssets().getDetailView();
                            if (detailView == null) return;
                            loadDetailBackground(orientation, detailView);
                        }
                        configureClaimButton("ok");
                    } catch (SdkException | JSONException | NullPointerException exception) {
                        exception.printStackTrace();
                        setupPortraitBackground();
                    }
                    break;

                // details of a single offer, fetched from the server
                case 2:
                    playSoundOnce("popupOpen");
                    // The query takes a list of ids, so the single offer id is wrapped in one.
                    ArrayList<String> offerIds = new ArrayList<>();
                    offerIds.add(offerId);

                    progressBar.setVisibility(View.VISIBLE);
                    // The progress bar stays visible until either callback runs. Only the first
                    // returned item is used; an empty or null result, or an item without a detail
                    // view, leaves the dialog with no content and no claim button.
                    networkManager.viewLoyaltyItemsQuery(offerIds, "OFFER", "0", "2", new ApiCallback() {
                        @Override
                        public void onSuccess(Object payload, NetworkResponse status) {
                            try {
                                progressBar.setVisibility(View.GONE);
                                ItemsQueryModel itemsQuery = JsonMapper.fromJson(ItemsQueryModel.class, new JSONObject(status.response));
                                if (itemsQuery == null) return;
                                if (itemsQuery.getItems() != null && itemsQuery.getItems().size() != 0) {
                                    DetailView detailView = itemsQuery.getItems().get(0).getAssets().getDetailView();
                                    if (detailView == null) return;
                                    // A missing title or description only logs a warning; the
                                    // background and claim button below are still set up.
                                    try {
                                        titleTextView
                                                .setDisplayText(detailView.getTitle().getText().get(loyaltyManager.getLanguage()))
                                                .applyStyle(LoyaltyManager.getInstance().config.getLoyalty().getPopup().getHeader().getTitle().getStyle());

                                        if (detailView.getIcon() != null) {
                                            Syrira.getInstance().getImageLoader().show(detailView.getIcon().getUrl(loyaltyManager.getLanguage()), rewardItemImage);
                                        }

                                        descriptionTextView
                                                .setDisplayText(detailView.getDescription().getText().get(loyaltyManager.getLanguage()))
                                                .applyStyle(LoyaltyManager.getInstance().config.getLoyalty().getPopup().getDescription().getStyle());

                                    } catch (NullPointerException exception) {
                                        Logger2.warn("General Dialog does not contains Title or Description");
                                    }

                                    loadDetailBackground(orientation, detailView);
                                    configureClaimButton("ok");
                                }
                            } catch (SdkException | JSONException e) {
                                e.printStackTrace();
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(NetworkResponse status) {
                            Logger2.error("Error");
                            // On error the dialog stays open with the progress bar hidden and no
                            // content; the host is not notified.
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    break;

                // details of a reward taken from the payload
                case 3:
                    playSoundOnce("popupOpen");
                    try {
                        // Parses the payload body into the reward's detail view. If the body has
                        // no detail view, no texts or background are set, but the claim button is
                        // still labeled "yes".
                        DialogModel dialogModel = JsonMapper.fromJson(DialogModel.class, new JSONObject(payload.response));
                        if (dialogModel != null && dialogModel.getAssets() != null && dialogModel.getAssets().getDetailView() != null) {
                            DetailView detailView = dialogModel.getAssets().getDetailView();
                            if (detailView == null) return;
                            titleTextView
                                    .setDisplayText(detailView.getTitle().getText().get(language))
                                    .applyStyle(LoyaltyManager.getInstance().config.getLoyalty().getPopup().getHeader().getTitle().getStyle());
                            Syrira.getInstance().getImageLoader().show(detailView.getIcon().getUrl(language), rewardItemImage);

                            // Puts the reward amount into the description. Example: "You won
                            // $$REWARD_AMOUNT$$ coins" with amount 50 becomes "You won 50 coins".
                            // requireNonNull throws if the description has no text for the current
                            // language.
                            String desc = Objects.requireNonNull(detailView.getDescription().getText().get(language)).replace("$$REWARD_AMOUNT$$", String.valueOf(dialogModel.getAmount()));

                            descriptionTextView
                                    .setDisplayText(desc)
                                    .applyStyle(LoyaltyManager.getInstance().config.getLoyalty().getPopup().getDescription().getStyle());
                            loadDetailBackground(orientation, detailView);
                        }

                        configureClaimButton("yes");
                    } catch (SdkException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }

            // The side view is styled only in landscape. A color background also takes its corner
            // shape from the style, while an image is loaded asynchronously and a failed load is
            // ignored.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                sideView = view.findViewById(R.id.side_view);
                WPAsset sideViewBackground = loyaltyManager.config.getLoyalty().getPopup().getSideView().getBackground();

                if (sideViewBackground != null) {
                    if (sideViewBackground instanceof WPColor) {

                        sideView
                                .applyColor(sideViewBackground.getStyle().getColor()).setRoundCorners(sideViewBackground.getStyle().getShape());
                    } else if (sideViewBackground instanceof WPImage) {
                        Syrira.getInstance().getImageLoader().load(((WPImage) sideViewBackground).getUrl(language), new ImageFetcher.ImageLoadCallback<Bitmap>() {
                            @Override
                            public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> bitmapList) {
                                sideView.setBackgroundImage(bitmapList);
                            }

                            @Override
                            public void onFailed(ImageRequest request) {
                            }
                        });
                    }
                }
            }

            // Restores the loading state of a pending claim after recreation, the same way
            // startLoading does.
            if (claimPending) {
                claimButton.setVisibility(View.INVISIBLE);
                blinkLoader.start();
                blinkLoader.setVisibility(View.VISIBLE);

            }
            // Lets the background report where its third slice sits, so the close button can
            // follow it in layouts 0 and 1.
            backgroundImageView.setThirdSlicePositionListener(this::updateCloseButtonOffset);
        }
    }

    /**
     * The host's claim is on its way: the loader takes the claim button's place, as it does when
     * the dialog is rebuilt with a pending claim.
     */
    public void startLoading() {
        // The flag is set first, so onSaveInstanceState keeps the loading state if the dialog is
        // rebuilt before the claim finishes.
        claimPending = true;
        claimButton.setVisibility(View.INVISIBLE);
        blinkLoader.start();
        blinkLoader.setVisibility(View.VISIBLE);
    }

    /**
     * Implemented by the host activity, as onAttach enforces; both callbacks receive the type the
     * dialog was created with.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called when the claim button is tapped. For type 3 the dialog stays open afterwards; for
         * every other type it closes.
         */
        void onDialogConfirmed(int dialogType);

        /**
         * Called when the close button is tapped or the dialog is cancelled.
         */
        void onDialogDismissed(int dialogType);
    }

}
