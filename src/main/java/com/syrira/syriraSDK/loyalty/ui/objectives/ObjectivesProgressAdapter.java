/*
 * Shows one loyalty reward row in a RecyclerView: a title, an icon, a description with the amount,
 * a styled progress bar, and one action view picked from the reward's status. Callers set the
 * adapter's package-private fields (group, currentProgress, targetProgress, claimInProgress,
 * claimListener), and onBindViewHolder reads them on every bind. claimListener is handed to each
 * view holder when it is created, so it must be set before the RecyclerView creates the holder. A
 * tap on the claim button shows the dot loader and passes the reward id to the listener. While
 * claimInProgress is true, the holder ignores further taps.
 */
package com.syrira.syriraSDK.loyalty.ui.objectives;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPStyle;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.loyalty.Group;
import com.syrira.syriraSDK.loyalty.model.loyalty.InfoView;
import com.syrira.syriraSDK.loyalty.model.loyalty.Reward;
import com.syrira.syriraSDK.loyalty.ui.adapter.ActionListener;
import com.syrira.syriraSDK.utils.SyriraUtils;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Binds the state of a single group to a layout with one row, so the row count never depends on
 * the data.
 */
public final class ObjectivesProgressAdapter extends RecyclerView.Adapter<ObjectivesProgressAdapter.RewardViewHolder> {

    /**
     * Finds and keeps the row's child views once. Language and listener stay fixed for the
     * holder's lifetime, even if the adapter's fields change later.
     */
    public final class RewardViewHolder extends RecyclerView.ViewHolder {

        /**
         * May be null. Claim taps then change nothing.
         */
        private final ActionListener<String> claimListener;
        final WPTextView rewardDescription;
        final WPTextView titleView;
        final ProgressBar progressBar;
        final WPImageView rewardImage;
        final WPTextResizedClaimButton progressOrClaimButton;
        final WPCenterImageButton lockedButton;
        final WPBlinkLoader loadingIndicator;
        final WPImageView claimedImage;
        final String language;

        RewardViewHolder(final View itemView, final String language, ActionListener<String> claimListener) {
            super(itemView);
            this.language = language;
            this.claimListener = claimListener;
            titleView = itemView.findViewById(R.id.objective_title);
            progressBar = itemView.findViewById(R.id.objective_progress_bar);
            rewardImage = itemView.findViewById(R.id.objective_reward_image);
            rewardDescription = itemView.findViewById(R.id.objective_reward_description);
            progressOrClaimButton = itemView.findViewById(R.id.button_progress_or_claim);
            lockedButton = itemView.findViewById(R.id.button_locked);
            loadingIndicator = itemView.findViewById(R.id.dotLoading);
            claimedImage = itemView.findViewById(R.id.objective_header_claimed_image);
            // Copies the SDK's right-to-left setting into the bar once, when the holder is built.
            // A later change is not seen by existing holders.
            progressBar.rtl = Syrira.getInstance().isRtl();
        }

        /**
         * Styles the track and the fill in two separate passes. Each pass first reads the style
         * from the group's first accumulator info view. Only a NullPointerException anywhere in
         * that chain switches the pass to the loyalty config's global accumulator style. The
         * fallback applies colour and corner radius separately, and only where each is present.
         */
        static void applyBarStyles(Group group, ProgressBar progressBar) {
            try {
                WPStyle barStyle = group.getReward().getAccumulators().get(0).getAssets().getInfoView().getBackground().getStyle();
                // The colour is applied before the shape is read. If only the shape is missing,
                // this colour is already set when the fallback runs, and the fallback may replace
                // it.
                progressBar.setColorBar(Color.parseColor(barStyle.getColor().getColors().get(0)));
                progressBar.setRoundCornerBar(barStyle.getShape().getCornerRadius());
            } catch (NullPointerException e) {
                // If the global accumulator or its background style is absent, the bar keeps
                // whatever track style it already had.
                com.syrira.syriraSDK.loyalty.model.start.Accumulator start = LoyaltyManager.getInstance().config.getLoyalty().getAccumulator();
                if (start != null && start.getBackground() != null && start.getBackground().getStyle() != null) {
                    WPStyle wpStyle = start.getBackground().getStyle();
                    if (wpStyle.getColor() != null && SyriraUtils.notNullOrEmpty(wpStyle.getColor().getColors())) {
                        progressBar.setColorBar(Color.parseColor(wpStyle.getColor().getColors().get(0)));
                    }
                    if (wpStyle.getShape() != null) {
                        progressBar.setRoundCornerBar(wpStyle.getShape().getCornerRadius());
                    }
                }
            }
            // A separate try, so a missing track style does not stop the fill style from being
            // applied.
            try {
                WPStyle progressStyle = group.getReward().getAccumulators().get(0).getAssets().getInfoView().getProgress().getStyle();
                progressBar.setColorProgress(Color.parseColor(progressStyle.getColor().getColors().get(0)));
                progressBar.setRoundCornerProgress(progressStyle.getShape().getCornerRadius());
            } catch (NullPointerException e) {
                com.syrira.syriraSDK.loyalty.model.start.Accumulator start = LoyaltyManager.getInstance().config.getLoyalty().getAccumulator();
                if (start != null && start.getProgress() != null && start.getProgress().getStyle() != null) {
                    WPStyle wpStyle = start.getProgress().getStyle();
                    if (wpStyle.getColor() != null && SyriraUtils.notNullOrEmpty(wpStyle.getColor().getColors())) {
                        progressBar.setColorProgress(Color.parseColor(wpStyle.getColor().getColors().get(0)));
                    }
                    if (wpStyle.getShape() != null) {
                        progressBar.setRoundCornerProgress(wpStyle.getShape().getCornerRadius());
                    }
                }
            }
        }

        /**
         * Rewards with status "locked" or "inactive" never trigger a claim. Otherwise the loader
         * replaces the action views before the listener is called, so the row shows a pending
         * state at once.
         */
        private void onRewardClicked(Reward claimable, View source) {
            if (claimable.getStatus() != null) {
                if (claimable.getStatus().equals("locked") || claimable.getStatus().equals("inactive")) {
                    return;
                }
            }
            // claimInProgress is the enclosing adapter's field. This method reads it but never
            // sets it.
            if (claimListener != null && !claimInProgress) {
                loadingIndicator.start();
                showOnly(loadingIndicator);
                claimListener.onClaim(claimable.getId());
            }
        }

        /**
         * Hides the other action views that share the slot, chosen by the view's type, then makes
         * the given view visible. A view of any other type returns with nothing changed. The
         * claimed image is never hidden here, which is why onBindViewHolder hides it first.
         */
        void showOnly(final View view) {
            if (view instanceof WPBlinkLoader) {
                progressOrClaimButton.setVisibility(View.INVISIBLE);
                lockedButton.setVisibility(View.INVISIBLE);
            } else if (view instanceof WPTextResizedClaimButton) {
                lockedButton.setVisibility(View.INVISIBLE);
                loadingIndicator.setVisibility(View.INVISIBLE);
            } else if (view instanceof WPCenterImageButton) {
                progressOrClaimButton.setVisibility(View.INVISIBLE);
                loadingIndicator.setVisibility(View.INVISIBLE);
            } else if (view instanceof WPImageView) {
                progressOrClaimButton.setVisibility(View.INVISIBLE);
                lockedButton.setVisibility(View.INVISIBLE);
                loadingIndicator.setVisibility(View.INVISIBLE);
            } else {
                return;
            }
            view.setVisibility(View.VISIBLE);
        }

        /**
         * Labels the button with the resolved "claim" text, using the enabled-button title style.
         * If the enabled background is an image, it loads that image asynchronously, and a failed
         * load leaves the current background. The click listener is replaced on each call so that
         * it captures the reward being bound.
         */
        void setupClaimButton(final WPTextResizedClaimButton claimButton, final Reward reward) {
            claimButton.resizeNeeded = true;
            claimButton.setLabel(new LoyaltyTextResolver(claimButton.getContext(),
                    LoyaltyManager.getInstance()).resolve("claim")).applyStyle(LoyaltyManager.getInstance().config.getLoyalty().getButtons().getEnabledButton().getTitle().getStyle());
            final WPAsset background = LoyaltyManager.getInstance().config.getLoyalty().getButtons().getEnabledButton().getBackground();
            if (background instanceof WPImage) {
                Syrira.getInstance().getImageLoader().load(((WPImage) background).getUrl(language), new ImageFetcher.ImageLoadCallback<Bitmap>() {
                    @Override
                    public void onFailed(ImageRequest<Bitmap> request) {
                    }

                    @Override
                    public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> result) {
                        claimButton.setBackgroundImages(result);
                    }
                });
            }
            claimButton.setOnClickListener(v -> onRewardClicked(reward, v));
        }
    }

    /**
     * Language key used for localized texts and image URLs. It is given to every holder.
     */
    private final String language;
    /**
     * Source of all row content. While null, binds do nothing.
     */
    Group group;
    /**
     * Compared with 0 and with targetProgress to pick the locked layout or the percentage layout.
     */
    long currentProgress;
    long targetProgress;
    /**
     * When true, an unlocked or active reward is shown with the loader instead of the claim
     * button.
     */
    boolean claimInProgress;
    /**
     * Read only in onCreateViewHolder. Changing it later does not reach holders that already
     * exist.
     */
    ActionListener<String> claimListener;

    public ObjectivesProgressAdapter(String language) {
        this.language = language;
    }

    @Override
    public int getItemCount() {
        // Exactly one row, whether or not a group has been set.
        return 1;
    }

    @Override
    public void onBindViewHolder(RewardViewHolder holder, int position) {
        // With no group, the holder keeps whatever it showed before.
        if (group == null) {
            return;
        }
        Reward reward = group.getReward();
        if (reward.getAssets() != null) {
            final InfoView infoView = reward.getAssets().getInfoView();
            if (infoView != null) {
                final WPText title = infoView.getTitle();
                if (title != null) {
                    // The title is set only when text exists for the holder's language. Otherwise
                    // the previous title stays.
                    if (title.getText() != null && title.getText().get(holder.language) != null) {
                        holder.titleView.setDisplayText(title.getText().get(holder.language)).applyStyle(title.getStyle());
                    }
                }
                final WPImage iconImage = infoView.getIcon();
                if (iconImage != null) {
                    if (SyriraUtils.notNullOrEmpty(iconImage.getUrl(holder.language))) {
                        Syrira.getInstance().getImageLoader().show(iconImage.getUrl(holder.language), holder.rewardImage);
                    }
                }
                final WPText descriptionText = infoView.getDescription();
                if (descriptionText != null) {
                    // Integer formatting with US grouping. For example, an amount of 12500 becomes
                    // "12,500", which replaces the "$$REWARD_AMOUNT$$" placeholder.
                    final String value = NumberFormat.getIntegerInstance(Locale.US).format(reward.getAmount());
                    // A description that has no text for the holder's language shows an empty line.
                    final String displayText = Objects.toString(descriptionText.getText().get(holder.language), "").replace("$$REWARD_AMOUNT$$", value);
                    holder.rewardDescription.setDisplayText(displayText).applyStyle(descriptionText.getStyle());
                }
            }
        }
        // Styles are applied again on every bind, so a recycled bar picks up the current group's
        // look.
        RewardViewHolder.applyBarStyles(group, holder.progressBar);
        holder.progressBar.setCurrentProgress(currentProgress);
        holder.progressBar.setTargetProgress(targetProgress);
        // The animation flag is one-shot. It is cleared on the model after use, so later rebinds
        // of the same reward do not replay the animation.
        if (reward.isFlagAnimation()) {
            holder.progressBar.setFlagAnimation(true);
            reward.setFlagAnimation(false);
        } else {
            holder.progressBar.setFlagAnimation(false);
        }

        // Hidden up front because only the "claimed" branch shows it again.
        holder.claimedImage.setVisibility(View.GONE);
        // The loader blinks and rests in the same grey.
        holder.loadingIndicator.setBlinkingColor(Color.parseColor("#918E8E"));
        holder.loadingIndicator.setNeutralColor(Color.parseColor("#918E8E"));
        // The status picks the action view. "locked" or "inactive" with zero progress shows the
        // locked button. "locked" or "inactive" with progress strictly between 0 and the target
        // shows a percentage. "unlocked" or "active" shows the claim button or the loader.
        // "claimed" shows the claimed icon. Any other case keeps the previous action views.
        if (reward.getStatus() != null) {
            if ((reward.getStatus().equals("locked") || reward.getStatus().equals("inactive")) && currentProgress == 0) {
                holder.progressBar.setVisibility(View.GONE);
                final WPCenterImageButton button = holder.lockedButton;
                // URLs of the locked icon for this language. Only the first loaded bitmap is used.
                final List<String> images = LoyaltyManager.getInstance().config.getLoyalty().getIcons().getLockedIcon().getUrl(holder.language);
                final WPAsset background = LoyaltyManager.getInstance().config.getLoyalty().getButtons().getDisabledButton().getBackground();
                // The disabled-button background image is loaded asynchronously. A failed load
                // leaves the button's current background.
                if (background instanceof WPImage) {
                    Syrira.getInstance().getImageLoader().load(((WPImage) background).getUrl(holder.language), new ImageFetcher.ImageLoadCallback<Bitmap>() {
                        @Override
                        public void onFailed(ImageRequest<Bitmap> request) {
                        }

                        @Override
                        public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> result) {
                            button.setBackgroundImages(result);
                        }
                    });
                }
                if (images != null) {
                    Syrira.getInstance().getImageLoader().load(images, new ImageFetcher.ImageLoadCallback<Bitmap>() {
                        @Override
                        public void onFailed(ImageRequest<Bitmap> request) {
                        }

                        @Override
                        public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> result) {
                            button.setImage(result.get(0));
                        }
                    });
                }
                holder.showOnly(button);
            } else if ((reward.getStatus().equals("locked") || reward.getStatus().equals("inactive")) && currentProgress > 0 && currentProgress < targetProgress) {
                final WPTextResizedClaimButton button = holder.progressOrClaimButton;
                // Integer percent, truncated. For example, 37 of 120 gives 3700 / 120 = 30, shown
                // as "30%". This branch only runs with 0 < current < target, so the divisor is
                // positive and the bar stays visible.
                button.setLabel(currentProgress * 100 / targetProgress + "%")
                        .applyStyle(LoyaltyManager.getInstance().config.getLoyalty().getButtons().getEnabledButton().getTitle().getStyle());
                final WPAsset background = LoyaltyManager.getInstance().config.getLoyalty().getButtons().getEnabledButton().getBackground();
                if (background instanceof WPImage) {
                    Syrira.getInstance().getImageLoader().load(((WPImage) background).getUrl(holder.language), new ImageFetcher.ImageLoadCallback<Bitmap>() {
                        @Override
                        public void onFailed(ImageRequest<Bitmap> request) {
                        }

                        @Override
                        public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> result) {
                            button.setBackgroundImages(result);
                        }
                    });
                }
                holder.showOnly(holder.progressOrClaimButton);
            } else if (reward.getStatus().equals("unlocked") || reward.getStatus().equals("active")) {
                holder.progressBar.setVisibility(View.GONE);
                final View toShow;
                // A claim already pending shows the loader, so rebinding does not bring back a
                // tappable claim button.
                if (claimInProgress) {
                    holder.loadingIndicator.start();
                    toShow = holder.loadingIndicator;
                } else {
                    holder.setupClaimButton(holder.progressOrClaimButton, reward);
                    toShow = holder.progressOrClaimButton;
                }
                holder.showOnly(toShow);
            } else if (reward.getStatus().equals("claimed")) {
                holder.progressBar.setVisibility(View.GONE);
                holder.showOnly(holder.claimedImage);
                // The claimed icon URL comes from the global loyalty config, not from the reward.
                Syrira.getInstance().getImageLoader().show(LoyaltyManager.getInstance().config.getLoyalty().getIcons().getClaimedIcon().getUrl(holder.language), holder.claimedImage);
            }

        }
    }

    @Override
    public void onViewRecycled(RewardViewHolder holder) {
        super.onViewRecycled(holder);
        // Flags the bar as recycled and undoes the GONE set by the status branches, so a reused
        // row starts with its bar shown.
        ProgressBar progressBar = holder.itemView.findViewById(R.id.objective_progress_bar);
        if (progressBar != null) {
            progressBar.setRecycled(true);
            // Reset visibility in case it was hidden
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_objective_header, parent, false);
        // Takes the adapter's current language and listener, which stay with this holder from now
        // on.
        return new RewardViewHolder(view, language, claimListener);
    }
}
