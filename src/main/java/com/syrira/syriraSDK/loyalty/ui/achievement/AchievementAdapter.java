/*
 * Shows a list of loyalty rewards as achievement rows in a RecyclerView, choosing one of two
 * holder kinds by reward status: claimed rewards get a tick icon, all others get a progress bar, a
 * locked button, a claim button or a blink loader. Public fields are set by the caller and read
 * while creating and binding: layoutStyle picks the layouts and enables the row background from
 * loyList, while clickDisabled and selectedPosition decide whether an unlocked row shows the claim
 * button or the loader. layoutStyle must be set before holders are created, because the holder
 * constructors read it. Claim taps go to itemClickListener with the row position and its reward.
 */
package com.syrira.syriraSDK.loyalty.ui.achievement;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.image.loader.ImageFetcher;
import com.syrira.syriraSDK.image.loader.ImageRequest;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.LoyaltyTextResolver;
import com.syrira.syriraSDK.loyalty.base.wrappers.ProgressBar;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPCenterImageButton;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextResizedClaimButton;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.base.wrappers.progress.WPBlinkLoader;
import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPColor;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.loyalty.Reward;
import com.syrira.syriraSDK.loyalty.model.start.Accumulator;
import com.syrira.syriraSDK.loyalty.model.start.LoyList;
import com.syrira.syriraSDK.loyalty.ui.adapter.ItemClickListener;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class AchievementAdapter extends ListAdapter<Reward, RecyclerView.ViewHolder> {

    /**
     * Items match by id. Contents are compared on the en_US title, description and icon URL, the
     * amount and the status, not on localeCode. An old item with no en_US title or description
     * makes Objects.requireNonNull throw a NullPointerException.
     */
    private static final DiffUtil.ItemCallback<Reward> diffCallback = new DiffUtil.ItemCallback<Reward>() {
        @Override
        public boolean areItemsTheSame(@NonNull Reward oldItem, @NonNull Reward newItem) {
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull Reward oldItem, @NonNull Reward newItem) {
            // Progress is compared only when both items have at least one accumulator. If only one
            // of them has accumulators, the else branch runs and any change in progress counts as
            // no change.
            if (oldItem.getAccumulators() != null && oldItem.getAccumulators().size() > 0
                    && newItem.getAccumulators() != null && newItem.getAccumulators().size() > 0) {
                return Objects.requireNonNull(oldItem.getAssets().getInfoView().getTitle().getText().get("en_US")).equals(
                        newItem.getAssets().getInfoView().getTitle().getText().get("en_US"))
                        && oldItem.getAmount() == newItem.getAmount()
                        && Objects.requireNonNull(oldItem.getAssets().getInfoView().getDescription().getText().get("en_US")).equals(
                        newItem.getAssets().getInfoView().getDescription().getText().get("en_US"))
                        && oldItem.getAssets().getInfoView().getIcon().getUrl("en_US").equals(
                        newItem.getAssets().getInfoView().getIcon().getUrl("en_US"))
                        && oldItem.getStatus().equals(newItem.getStatus())
                        && oldItem.getAccumulators().get(0).getCurrent() == newItem.getAccumulators().get(0).getCurrent()
                        && oldItem.getAccumulators().get(0).getTotal() == newItem.getAccumulators().get(0).getTotal();
            } else {
                return Objects.requireNonNull(oldItem.getAssets().getInfoView().getTitle().getText().get("en_US")).equals(
                        newItem.getAssets().getInfoView().getTitle().getText().get("en_US"))
                        && oldItem.getAmount() == newItem.getAmount()
                        && Objects.requireNonNull(oldItem.getAssets().getInfoView().getDescription().getText().get("en_US")).equals(
                        newItem.getAssets().getInfoView().getDescription().getText().get("en_US"))
                        && oldItem.getAssets().getInfoView().getIcon().getUrl("en_US").equals(
                        newItem.getAssets().getInfoView().getIcon().getUrl("en_US"))
                        && oldItem.getStatus().equals(newItem.getStatus());
            }
        }
    };

    /**
     * Picks the text and image URLs shown in rows, while the diff callback always compares en_US
     * values.
     */
    private final String localeCode;

    /**
     * Compared with a row's binding position in ItemViewHolder.bind. When clickDisabled is true,
     * the row at this position shows the loader instead of the claim button.
     */
    public int selectedPosition;
    public LoyList loyList;
    /**
     * Read only during bind and click handling, so a change shows on already bound rows only after
     * they are bound again.
     */
    public boolean clickDisabled;
    /**
     * The value 2 selects the alternate layouts and the row background styling. Any other value
     * uses the default layouts.
     */
    public int layoutStyle;
    public ItemClickListener<Reward> itemClickListener;

    public AchievementAdapter(@NonNull String localeCode) {
        super(diffCallback);
        this.localeCode = localeCode;
    }

    /**
     * Returns 1 only for the exact status "claimed". Every other status, including unknown ones,
     * gives 0 and so the unclaimed holder.
     */
    @Override
    public int getItemViewType(int position) {
        // claimed rewards use the completed layout
        if (getItem(position).getStatus().equals("claimed")) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast is safe only because onCreateViewHolder builds a CompletedViewHolder for type 1
        // and an ItemViewHolder for type 0.
        switch (getItemViewType(position)) {
            case 0:
                ((ItemViewHolder) holder).bind(getItem(position));
                break;
            case 1:
                ((CompletedViewHolder) holder).bind(getItem(position));
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: { // unclaimed
                if (layoutStyle == 2) {
                    return new ItemViewHolder(
                            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_achievement2, parent, false)
                    );
                } else return new ItemViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_achievement, parent, false)
                );
            }

            case 1: {
                if (layoutStyle == 2) {
                    return new CompletedViewHolder(
                            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_achievement_completed2, parent, false)
                    );
                } else return new CompletedViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_achievement_completed, parent, false)
                );
            }

            // getItemViewType returns only 0 or 1, so this branch is a fallback that uses the
            // default unclaimed layout.
            default: {
                return new ItemViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_achievement, parent, false)
                );
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Completed layouts may have no progress bar, so findViewById can return null here, hence
        // the check.
        ProgressBar progressBar = holder.itemView.findViewById(R.id.achievement_progress_bar);
        if (progressBar != null) {
            progressBar.setRecycled(true);
            // ItemViewHolder.bind hides the bar for locked rows with no progress and for unlocked
            // rows, but never shows it again itself. Restoring it here lets a reused holder show
            // the bar for a partly progressed reward.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the title, description and icon that both row kinds share, plus the row background
     * when layoutStyle is 2.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        private final WPImageView itemImage;
        private final WPTextView titleView;
        private final WPTextView descriptionView;

        /**
         * Set on every bind. ItemViewHolder.onClick passes this reward to the listener.
         */
        Reward reward;

        /**
         * Looked up only when layoutStyle was 2 at construction and otherwise left null. bind uses
         * it only under the same condition, so layoutStyle must not change between creating and
         * binding a holder.
         */
        private CardView cardView;
        private WPImageView backgroundImageView;

        BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.imageview_achievement_item_image);
            titleView = itemView.findViewById(R.id.textview_achievement_item_title);
            descriptionView = itemView.findViewById(R.id.textview_achievement_item_description);

            if (layoutStyle == 2) {
                cardView = itemView.findViewById(R.id.item_layout);
                backgroundImageView = itemView.findViewById(R.id.achievements_item_background);
            }
        }

        public void bind(Reward item) {
            reward = item;

            titleView.setDisplayText(item.getAssets().getInfoView().getTitle().getText().get(localeCode))
                    .applyStyle(item.getAssets().getInfoView().getTitle().getStyle());

            if (item.getAssets().getInfoView().getDescription() != null) {
                // The amount is formatted as a US integer with grouping. For example, 1500 becomes
                // "1,500", which replaces $$REWARD_AMOUNT$$ in the localized description.
                String format = NumberFormat.getIntegerInstance(Locale.US).format(item.getAmount());
                // A description without text for localeCode shows no text.
                String descText = Objects.toString(
                        item.getAssets().getInfoView().getDescription().getText().get(localeCode), ""
                ).replace("$$REWARD_AMOUNT$$", format);
                descriptionView.setDisplayText(descText)
                        .applyStyle(item.getAssets().getInfoView().getDescription().getStyle());
            }

            Syrira.getInstance().getImageLoader()
                    .show(item.getAssets().getInfoView().getIcon().getUrl(localeCode), itemImage);

            if (layoutStyle == 2) {

                // With no list row configuration, the style 2 background is skipped and the row
                // keeps its layout defaults.
                if (loyList == null || loyList.getRow() == null) return;

                WPAsset asset = loyList.getRow().getBackground();

                //row background color in style 2
                WPAsset defaultBackgroundColor = loyList.getRow().getDefaultBackgroundColor();
                // Only the first entry of the color list is used. Color.parseColor throws
                // IllegalArgumentException on a string it cannot parse.
                if (defaultBackgroundColor instanceof WPColor) {
                    cardView.setCardBackgroundColor(
                            Color.parseColor(
                                    defaultBackgroundColor
                                            .getStyle().getColor().getColors().get(0)));
                }

                if (asset instanceof WPColor) {
                    String type = asset.getStyle().getColor().getType();
                    // Only gradient types are drawn on the background image view. A color asset of
                    // any other type changes only the corner radius.
                    if (type.equals("linear") || type.equals("radial")) {
                        backgroundImageView.applyColor(asset.getStyle().getColor());
                    }

                    cardView.setRadius(asset.getStyle().getShape().getCornerRadius());
                } else if (asset instanceof WPImage) {
                    // The image loads asynchronously and is applied when it arrives. On failure
                    // the background is left as it was.
                    Syrira.getInstance().getImageLoader()
                            .load(((WPImage) asset).getUrl(localeCode), new ImageFetcher.ImageLoadCallback<Bitmap>() {
                                @Override
                                public void onLoaded(ImageRequest<Bitmap> requestHandle, List<Bitmap> images) {
                                    backgroundImageView.setBackgroundImage(images);
                                }

                                @Override
                                public void onFailed(ImageRequest<Bitmap> request) {

                                }
                            });

                    cardView.setRadius(asset.getStyle().getShape().getCornerRadius());
                }
            }
        }
    }

    /**
     * Claimed rows add the configured claimed icon to the shared fields. They have no button,
     * loader or progress bar.
     */
    public final class CompletedViewHolder extends BaseViewHolder {
        private final WPImageView tickImage;

        CompletedViewHolder(@NonNull View itemView) {
            super(itemView);
            tickImage = itemView.findViewById(R.id.imageview_tick);
        }

        @Override
        public void bind(Reward item) {
            super.bind(item);
            Syrira.getInstance().getImageLoader()
                    .show(LoyaltyManager.getInstance().config.getLoyalty().getIcons().getClaimedIcon().getUrl(localeCode),
                            tickImage);
        }
    }

    /**
     * Unclaimed rows show one control at a time, chosen by status and progress: the locked button,
     * the claim button with a percentage or a claim label, or the blink loader.
     */
    public final class ItemViewHolder extends BaseViewHolder implements View.OnClickListener {

        private final WPTextResizedClaimButton claimButton;
        private final WPCenterImageButton lockedButton;
        private final WPBlinkLoader loader;
        private final ProgressBar progressBar;

        /**
         * Holds the same reward as the base reward field. It is set after super.bind and is read
         * by onClick to check the status.
         */
        Reward boundReward;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            claimButton = itemView.findViewById(R.id.button_progress_or_claim);
            lockedButton = itemView.findViewById(R.id.button_locked);
            loader = itemView.findViewById(R.id.dotLoading);
            progressBar = itemView.findViewById(R.id.achievement_progress_bar);

            // Layout direction is read once, when the holder is created.
            progressBar.rtl = Syrira.getInstance().isRtl();

            Accumulator bar = LoyaltyManager.getInstance().config
                    .getLoyalty().getAccumulator();

            // With no accumulator configuration, the bar keeps its default colors and corners.
            if (bar == null) return;

            //setting colors to progress bar
            progressBar.setColorBar(Color.parseColor(bar.getBackground().getStyle().getColor().getColors().get(0)));
            progressBar.setColorProgress(Color.parseColor(bar.getProgress().getStyle().getColor().getColors().get(0)));

            //setting corner radius to progress bar
            progressBar.setRoundCornerBar(bar.getBackground().getStyle().getShape().getCornerRadius());
            progressBar.setRoundCornerProgress(bar.getProgress().getStyle().getShape().getCornerRadius());

        }

        @Override
        public void bind(final Reward item) {
            super.bind(item);

            boundReward = item;

            // The animation flag is used once. It is passed to the bar and then cleared on the
            // reward itself, so binding the same reward again, for example after scrolling, does
            // not replay the animation.
            if (item.isFlagAnimation()) {
                progressBar.setFlagAnimation(true);
                boundReward.setFlagAnimation(false);
            } else
                progressBar.setFlagAnimation(false);

            // Both values stay 0 when the reward has no accumulators. That sends locked or
            // inactive rewards to the locked-button branch and leaves the bar's previous values in
            // place.
            long currentProgress = 0;
            long targetProgress = 0;

            if (item.getAccumulators() != null && item.getAccumulators().size() > 0) {
                currentProgress = item.getAccumulators().get(0).getCurrent();
                targetProgress = item.getAccumulators().get(0).getTotal();

                progressBar.setCurrentProgress(currentProgress);
                progressBar.setTargetProgress(targetProgress);
            }

            // set the color and neutral color for the blink loader
            loader.setBlinkingColor(Color.parseColor("#918E8E"));
            loader.setNeutralColor(Color.parseColor("#918E8E"));

            // Locked or inactive with no progress shows the locked button. Locked or inactive with
            // partial progress shows a percentage. Unlocked or active shows claim or loader. Any
            // other case, such as a locked reward with current at or above target, matches no
            // branch and keeps the controls from the holder's previous bind.
            if ((item.getStatus().equals("locked") || item.getStatus().equals("inactive")) && currentProgress == 0) {
                progressBar.setVisibility(View.GONE);

                List<String> icons = LoyaltyManager.getInstance().config
                        .getLoyalty().getIcons().getLockedIcon().getUrl(localeCode);
                WPAsset asset = LoyaltyManager.getInstance().config
                        .getLoyalty().getButtons().getDisabledButton().getBackground();

                if (asset instanceof WPImage) {
                    Syrira.getInstance().getImageLoader()
                            .load(((WPImage) asset).getUrl(localeCode), new ImageFetcher.ImageLoadCallback<Bitmap>() {
                                @Override
                                public void onLoaded(ImageRequest<Bitmap> requestHandle, List<Bitmap> images) {
                                    lockedButton.setBackgroundImages(images);
                                }

                                @Override
                                public void onFailed(ImageRequest<Bitmap> request) {

                                }
                            });
                }

                if (icons != null) {
                    Syrira.getInstance().getImageLoader().load(icons,
                            new ImageFetcher.ImageLoadCallback<Bitmap>() {
                                @Override
                                public void onLoaded(ImageRequest<Bitmap> requestHandle, List<Bitmap> images) {
                                    // Only the first loaded bitmap of the locked icon is used.
                                    lockedButton.setImage(images.get(0));
                                }

                                @Override
                                public void onFailed(ImageRequest<Bitmap> request) {
                                }
                            });
                }
                updateVisibility(lockedButton);
            } else if ((item.getStatus().equals("locked") || item.getStatus().equals("inactive"))
                    && (currentProgress > 0 && currentProgress < targetProgress)) {
                // targetProgress is above currentProgress, which is above 0, so the division is
                // safe. It uses integer math. For example, 30 of 120 gives 30*100/120 = 25, shown
                // as "25%", and 1 of 3 gives 33%.
                claimButton.setLabel(currentProgress * 100 / targetProgress + "%")
                        .applyStyle(LoyaltyManager.getInstance().config
                                .getLoyalty().getButtons().getEnabledButton().getTitle().getStyle());

                WPAsset asset = LoyaltyManager.getInstance().config
                        .getLoyalty().getButtons().getEnabledButton().getBackground();

                if (asset instanceof WPImage) {
                    Syrira.getInstance().getImageLoader()
                            .load(((WPImage) asset).getUrl(localeCode), new ImageFetcher.ImageLoadCallback<Bitmap>() {
                                @Override
                                public void onLoaded(ImageRequest<Bitmap> requestHandle, List<Bitmap> images) {
                                    claimButton.setBackgroundImages(images);
                                }

                                @Override
                                public void onFailed(ImageRequest<Bitmap> request) {

                                }
                            });
                }
                // No click listener is set in this branch. A listener left from an earlier bind is
                // stopped by the status check in onClick.
                updateVisibility(claimButton);
            } else if (item.getStatus().equals("unlocked") || item.getStatus().equals("active")) {
                // The claim button is shown unless clicks are disabled and this row is the
                // selected one. In that case, the selected row shows the loader instead.
                if (!clickDisabled || selectedPosition != getBindingAdapterPosition()) {

                    progressBar.setVisibility(View.GONE);

                    claimButton.setOnClickListener(this);
                    // Marks the button for resizing, because the claim label replaces a possibly
                    // shorter percentage label.
                    claimButton.resizeNeeded = true;
                    claimButton.setLabel(new LoyaltyTextResolver(
                            claimButton.getContext(), LoyaltyManager.getInstance()).resolve("claim"))
                            .applyStyle(LoyaltyManager.getInstance().config
                                    .getLoyalty().getButtons().getEnabledButton().getTitle().getStyle());

                    WPAsset asset = LoyaltyManager.getInstance().config
                            .getLoyalty().getButtons().getEnabledButton().getBackground();

                    if (asset instanceof WPImage) {
                        Syrira.getInstance().getImageLoader()
                                .load(((WPImage) asset).getUrl(localeCode), new ImageFetcher.ImageLoadCallback<Bitmap>() {
                                    @Override
                                    public void onLoaded(ImageRequest<Bitmap> requestHandle, List<Bitmap> images) {
                                        claimButton.setBackgroundImages(images);
                                    }

                                    @Override
                                    public void onFailed(ImageRequest<Bitmap> request) {

                                    }
                                });
                    }
                    updateVisibility(claimButton);
                } else {
                    // This is the row whose claim is in progress while clicks are disabled. The
                    // loader stays visible until a later bind with clickDisabled false or a
                    // different selectedPosition.
                    progressBar.setVisibility(View.GONE);
                    loader.stop();
                    updateVisibility(loader);
                }
            }
        }

        @Override
        public void onClick(View v) {

            // This guard is needed because a holder reused from an unlocked row may still have
            // this listener on its claim button.
            if (boundReward.getStatus().equals("locked") || boundReward.getStatus().equals("inactive")) return;

            if (itemClickListener != null && !clickDisabled) {
                // The loader is shown before the listener runs, so the row shows loading while the
                // claim is handled. getBindingAdapterPosition can be RecyclerView.NO_POSITION if
                // the row has just been removed.
                loader.stop();
                updateVisibility(loader);
                itemClickListener.onClick(getBindingAdapterPosition(), reward);
            }
        }

        /**
         * Makes the given control visible and hides the other two. INVISIBLE keeps their layout
         * space, so the row size stays the same. A view of any other type changes nothing.
         */
        private void updateVisibility(View view) {
            if (view instanceof WPBlinkLoader) {
                claimButton.setVisibility(View.INVISIBLE);
                lockedButton.setVisibility(View.INVISIBLE);
            } else if (view instanceof WPTextResizedClaimButton) {
                lockedButton.setVisibility(View.INVISIBLE);
                loader.setVisibility(View.INVISIBLE);
            } else if (view instanceof WPCenterImageButton) {
                claimButton.setVisibility(View.INVISIBLE);
                loader.setVisibility(View.INVISIBLE);
            } else return;

            view.setVisibility(View.VISIBLE);
        }
    }
}
