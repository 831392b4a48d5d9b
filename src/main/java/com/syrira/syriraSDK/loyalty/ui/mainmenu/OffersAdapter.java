/*
 * Binds a list of offers to tiles in a RecyclerView and keeps their countdown labels current.
 * setOffers swaps the whole list and redraws, and each bind reads the offer's assets and type to
 * set the title, countdown box, disabled overlay, notification badge, icon and background. Tiles
 * that depend on remaining time register their holder once with the shared ObserverRegistry. The
 * registry later pushes WpObserverObject updates into update, which rewrites the countdown text
 * and can move the bound offer to active or pending. Taps go to clickListener with the tile's
 * position and offer.
 */
package com.syrira.syriraSDK.loyalty.ui.mainmenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.LoyaltyTextResolver;
import com.syrira.syriraSDK.loyalty.base.ObserverRegistry;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPResizedText;
import com.syrira.syriraSDK.loyalty.model.WpObserverObject;
import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPColor;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.loyalty.InfoBox;
import com.syrira.syriraSDK.loyalty.model.loyalty.Offer;
import com.syrira.syriraSDK.loyalty.ui.adapter.ItemClickListener;
import com.syrira.syriraSDK.loyalty.ui.adapter.decor.CustomCardView;
import com.syrira.syriraSDK.utils.SyriraUtils;
import com.syrira.syriraSDK.utils.log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public final class OffersAdapter extends RecyclerView.Adapter {

    private final String language;
    /**
     * Must be assigned before any tile is tapped, because onClick calls it without a null check.
     */
    ItemClickListener<Offer> clickListener;
    /**
     * Read in each holder's constructor, so a new value reaches only holders created after it is
     * set.
     */
    int cardRadius;
    private List<Offer> offers;
    private final LoyaltyTextResolver labels;
    private final ObserverRegistry observerRegistry;

    public OffersAdapter(String language, LoyaltyTextResolver labels, ObserverRegistry observerRegistry) {
        this.language = language;
        this.offers = new ArrayList<>();
        this.labels = labels;
        this.observerRegistry = observerRegistry;
    }

    /**
     * Keeps the given list itself, so update writes status into the same Offer objects the caller
     * holds; a null list is allowed and shows no tiles.
     */
    public void setOffers(List<Offer> offers) {
        this.offers = offers;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return offers == null ? 0 : offers.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OfferViewHolder offerViewHolder = (OfferViewHolder) holder;
        try {
            // Uses the holder's current adapter position rather than the position argument; an
            // index past the end of the list is caught and logged instead of crashing, and the
            // tile is then left unbound.
            int currentPosition = offerViewHolder.getBindingAdapterPosition();
            final Offer offer = offers.get(currentPosition);
            offerViewHolder.bind(offer);
            // Marks the bound holder as not recyclable, so RecyclerView will not reuse it from its
            // pool for another position.
            offerViewHolder.setIsRecyclable(false);
        } catch (IndexOutOfBoundsException e) {
            Logger2.log("Offers are empty");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_tactic, parent, false);
        return new OfferViewHolder(itemView);
    }

    protected final class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Observer {
        protected CustomCardView cardView;
        protected WPResizedText titleText;
        protected WPImageView tacticImage;
        protected ConstraintLayout constraintLayout;
        protected WPResizedText countDownText;
        protected WPImageView countDownBackground;
        protected WPImageView backgroundImage;
        protected WPImageView overlayImage;
        protected WPImageView notificationIcon;
        protected Offer offer;

        OfferViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            titleText = itemView.findViewById(R.id.tactic_title);
            tacticImage = itemView.findViewById(R.id.tactic_image);
            countDownText = itemView.findViewById(R.id.tactic_count_down);
            backgroundImage = itemView.findViewById(R.id.bg_imageView);
            countDownBackground = itemView.findViewById(R.id.tactic_count_down_bg);
            constraintLayout = itemView.findViewById(R.id.constraint);
            notificationIcon = itemView.findViewById(R.id.notification_icon);
            overlayImage = itemView.findViewById(R.id.overlay);

            itemView.setOnClickListener(this);
            // The radius comes from the enclosing adapter's cardRadius, read once per holder.
            cardView.setRadius(cardRadius);
        }

        /**
         * Requires LoyaltyManager's config, with its loyalty and tactic tiles, to be set, since
         * none of them is null-checked. A colour asset tints the overlay and an image asset is
         * loaded into it; for any other asset the overlay's visibility is left unchanged.
         */
        private void applyDisabledColor() {
            WPAsset disabledOfferColor = LoyaltyManager.getInstance().config.getLoyalty().getTacticTiles().getDisabledOfferColor();
            if (disabledOfferColor instanceof WPColor) {
                overlayImage.applyColor(disabledOfferColor.getStyle().getColor());
                overlayImage.setVisibility(View.VISIBLE);
            } else if (disabledOfferColor instanceof WPImage) {
                Syrira.getInstance().getImageLoader().show(((WPImage) disabledOfferColor).getUrl(language), overlayImage);
                overlayImage.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The hasObserver check stops duplicate registration when the same holder is bound again.
         * The snapshot stores the offer's id, status, time left and type, plus the holder's
         * position at this moment.
         */
        private void observeOffer(Offer offer) {
            if (!observerRegistry.hasObserver(this)) {
                observerRegistry.addObserver(this, new WpObserverObject(offer.getId(), offer.getStatus(), offer.getTimeLeft(), getBindingAdapterPosition(), offer.getType()));
            }
        }

        private void bindInfoBox(Offer offer) {
            // A missing assets block or info view counts as no info box, which leaves the
            // countdown views' style as it was.
            InfoBox infoBox = offer.getAssets() != null && offer.getAssets().getInfoView() != null ? offer.getAssets().getInfoView().getInfoBox() : null;
            if (infoBox != null) {
                WPText title = infoBox.getTitle();
                if (title != null) {
                    countDownText.applyStyle(infoBox.getTitle().getStyle());
                }
                WPAsset attachment = infoBox.getBackground();
                if (attachment != null) {
                    if (attachment instanceof WPColor) {
                        countDownBackground.applyColor(attachment.getStyle().getColor());
                    } else if (attachment instanceof WPImage) {
                        Syrira.getInstance().getImageLoader().show(((WPImage) attachment).getUrl(language), countDownBackground);
                    }
                }
            }
        }

        public void bind(Offer offer) {
            this.offer = offer;
            if (offer.getAssets() != null && offer.getAssets().getInfoView() != null) {
                WPText title = offer.getAssets().getInfoView().getTitle();
                if (title != null) {
                    if (title.getText() != null) {
                        titleText.setDisplayText(title.getText().get(language)).applyStyle(title.getStyle());
                    }
                }
            }

            // Tile types fall into three groups. The plain types hide the countdown, OBJECTIVES
            // shows it with extra handling for pending, and any other type shows a countdown or
            // the active label.
            switch (offer.getType()) {
                case "ACHIEVEMENTS":
                case "MASTERGIFTPACK":
                case "QUEST":
                case "EARN_POINTS":
                case "SPEND_POINTS":
                    countDownBackground.setVisibility(View.INVISIBLE);
                    countDownText.setVisibility(View.INVISIBLE);
                    // Only an inactive offer gets the disabled overlay.
                    if (!offer.getStatus().equals("inactive")) {
                        overlayImage.setVisibility(View.INVISIBLE);
                    } else {
                        applyDisabledColor();
                    }
                    break;
                case "OBJECTIVES":
                    countDownBackground.setVisibility(View.VISIBLE);
                    countDownText.setVisibility(View.VISIBLE);
                    bindInfoBox(offer);
                    switch (offer.getStatus()) {
                        case "active":
                            countDownText.setText(labels.resolve("active_now"));
                            break;
                        case "pending":
                            // Negative time left means the pending objective needs action, and
                            // positive time is tracked through the registry; exactly zero sets no
                            // text here.
                            if (offer.getTimeLeft() < 0) {
                                countDownText.setText(labels.resolve("action_needed"));
                            } else if (offer.getTimeLeft() > 0) {
                                observeOffer(offer);
                            }
                            break;
                        default:
                            observeOffer(offer);
                            break;
                    }
                    // Unlike the other types, an OBJECTIVES tile is also dimmed while it is
                    // pending.
                    if (!offer.getStatus().equals("pending") && !offer.getStatus().equals("inactive")) {
                        overlayImage.setVisibility(View.INVISIBLE);
                    } else {
                        applyDisabledColor();
                    }
                    break;
                default:
                    countDownBackground.setVisibility(View.VISIBLE);
                    countDownText.setVisibility(View.VISIBLE);
                    bindInfoBox(offer);

                    // Active and pending offers show the active label at once; any other status
                    // waits for the registry to supply a countdown.
                    if (!offer.getStatus().equals("active") && !offer.getStatus().equals("pending")) {
                        observeOffer(offer);
                    } else {
                        countDownText.setText(labels.resolve("active_now"));

                    }
                    if (!offer.getStatus().equals("inactive")) {
                        overlayImage.setVisibility(View.INVISIBLE);
                    } else {
                        applyDisabledColor();
                    }
                    break;
            }
            // The badge appears only when the count is positive and the whole theme icon path
            // exists; with a positive count but no icon, the badge keeps its earlier visibility.
            if (offer.getNotifications() > 0) {
                if (LoyaltyManager.getInstance().config != null && LoyaltyManager.getInstance().config.getLoyalty() != null &&
                        LoyaltyManager.getInstance().config.getLoyalty().getIcons() != null &&
                        LoyaltyManager.getInstance().config.getLoyalty().getIcons().getNotificationIcon() != null) {
                    Syrira.getInstance().getImageLoader().show(LoyaltyManager.getInstance().config.getLoyalty().getIcons().getNotificationIcon().getUrl(language),
                            notificationIcon);
                    notificationIcon.setVisibility(View.VISIBLE);
                }
            } else {
                notificationIcon.setVisibility(View.INVISIBLE);
            }

            if (offer.getAssets() != null && offer.getAssets().getInfoView() != null &&
                    offer.getAssets().getInfoView().getIcon() != null) {
                Syrira.getInstance().getImageLoader().show(offer.getAssets().getInfoView().getIcon().getUrl(language), tacticImage);
            }
            if (offer.getAssets() != null && offer.getAssets().getInfoView() != null) {
                WPAsset attachment = offer.getAssets().getInfoView().getBackground();
                if (attachment instanceof WPColor) {
                    backgroundImage.applyColor(attachment.getStyle().getColor());
                } else if (attachment instanceof WPImage) {
                    Syrira.getInstance().getImageLoader().show(((WPImage) attachment).getUrl(language), backgroundImage);
                }
            }
        }

        @Override
        public void onClick(View v) {
            int position = getBindingAdapterPosition();
            // NO_POSITION occurs while the holder is being removed or the data is changing, and
            // such taps are dropped.
            if (position != RecyclerView.NO_POSITION) {
                clickListener.onClick(position, offer);
            }
        }

        /**
         * Runs on each registry push; a null argument is ignored, and a non-WpObserverObject
         * argument is caught as a ClassCastException. The countdown text comes from the remaining
         * time measured against the current clock. When the status is active or pending, or that
         * text equals "active", an OBJECTIVES tile just shows the text, while other types clear
         * the overlay and show the active label.
         */
        @Override
        public void update(Observable o, Object arg) {
            try {
                if (arg == null) return;
                WpObserverObject observerObject = (WpObserverObject) arg;
                long timeLeft = observerObject.timeLeft;
                String tacticStatus = observerObject.status;

                String countdown = SyriraUtils.calculateRemainingDays(timeLeft, System.currentTimeMillis(), labels);
                if (tacticStatus.equals("active") || tacticStatus.equals("pending") || countdown.equals("active")) {
                    if (observerObject.type.equals("OBJECTIVES")) {
                        countDownText.setText(countdown);
                        return;
                    }
                    overlayImage.setVisibility(View.INVISIBLE);
                    countDownText.setText(labels.resolve("active_now"));
                    if (offers != null && !offers.isEmpty()) {
                        // The status goes into this holder's own offer, whatever its position in
                        // the list now is.
                        if (tacticStatus.equals("active") || countdown.equals("active"))
                            offer.setStatus("active");
                        else if (tacticStatus.equals("pending"))
                            offer.setStatus("pending");
                    }
                } else {
                    // In every other case the tile keeps counting down with the freshly computed
                    // text.
                    countDownText.setText(countdown);
                }
            } catch (ClassCastException cce) {
                cce.printStackTrace();
            }
        }

    }
}
