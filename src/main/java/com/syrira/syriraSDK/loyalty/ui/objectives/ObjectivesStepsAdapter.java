/*
 * Shows an objectives group as a RecyclerView list. Position 0 is a section title, and every later
 * position shows one Step. Binding reads styling from the group's assets and the step's reward,
 * falling back to LoyaltyManager's loyalty config. From the reward status and accumulator progress
 * it picks one control per row: a locked button, a percentage label, a claim button or a blinking
 * loader. The fields claiming and selectedPosition are set from outside and decide which row shows
 * the loader during a claim. clickListener receives the row position and reward id when a claim is
 * tapped.
 */
package com.syrira.syriraSDK.loyalty.ui.objectives;

import static com.syrira.syriraSDK.utils.SyriraUtils.notNullOrEmpty;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.image.loader.ImageFetcher.ImageLoadCallback;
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
import com.syrira.syriraSDK.loyalty.model.base.WPStyle;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.loyalty.DetailView;
import com.syrira.syriraSDK.loyalty.model.loyalty.Group;
import com.syrira.syriraSDK.loyalty.model.loyalty.InfoView;
import com.syrira.syriraSDK.loyalty.model.loyalty.Locked;
import com.syrira.syriraSDK.loyalty.model.loyalty.Reward;
import com.syrira.syriraSDK.loyalty.model.loyalty.Step;
import com.syrira.syriraSDK.loyalty.ui.adapter.ItemClickListener;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class ObjectivesStepsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Key used to pick localized text and image URLs. It is handed to every holder when the holder
     * is created.
     */
    private final String language;

    /**
     * Read only in onCreateViewHolder, so changing it later reaches only holders created
     * afterwards.
     */
    @Nullable
    ItemClickListener<String> clickListener;

    /**
     * While true, the active row at selectedPosition binds as the loader instead of the claim
     * button. handleClick also ignores taps on every row.
     */
    boolean claiming;
    int selectedPosition;

    /**
     * steps and group are set from outside before a refresh. group is dereferenced whenever steps
     * is not empty, so both must be set together.
     */
    List<Step> steps;
    Group group;

    public ObjectivesStepsAdapter(String language) {
        this.language = language;
    }

    @Override
    public int getItemCount() {
        // The extra row is the title. A null list gives 0 rows, but an empty list gives 1 row,
        // which binds as a hidden title.
        return steps != null ? steps.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types: 1 for the title at position 0 and 2 for every step row, matching the
        // layouts chosen in onCreateViewHolder.
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        if (getItemViewType(position) == 1) {
            // With no steps, the title row hides itself instead of binding the group.
            if (notNullOrEmpty(steps)) {
                ((SectionTitleViewHolder) viewHolder).bind(group, 0);
            } else {
                ((SectionTitleViewHolder) viewHolder).hide();
            }
        } else {
            if (notNullOrEmpty(steps)) {
                ObjectiveViewHolder itemViewHolder = (ObjectiveViewHolder) viewHolder;
                // Positions are shifted by the title row, so position 3 shows steps.get(2).
                Step step = steps.get(position - 1);

                // Card styling comes from the group's detail view and applies only when its
                // background is a WPColor. Its color tints the background image, and its shape
                // radius rounds the card. A null anywhere in the chain skips the styling, so a
                // reused holder keeps its earlier look.
                if (group.getAssets() != null) {
                    DetailView detailView = group.getAssets().getDetailView();
                    if (detailView != null){
                        if (detailView.getUnlocked() != null) {
                            if (detailView.getUnlocked().getList() != null) {
                                if (detailView.getUnlocked().getList().getLocked() != null && detailView.getUnlocked().getList().getLocked().getElement() != null) {
                                    Locked locked = detailView.getUnlocked().getList().getLocked();
                                    WPAsset background = locked.getElement().getBackground();

                                    if (background instanceof WPColor) {
                                        if (background.getStyle() != null) {
                                            if (background.getStyle().getColor() != null) {
                                                itemViewHolder.backgroundImage.applyColor(background.getStyle().getColor());
                                            }
                                            if (background.getStyle().getShape() != null) {
                                                itemViewHolder.itemCard.setRadius(background.getStyle().getShape().getCornerRadius());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                Reward reward = step.getReward();
                if (reward != null) {

                    //Fill reward info
                    if (reward.getAssets() != null) {
                        InfoView infoView = reward.getAssets().getInfoView();
                        if (infoView != null) {
                            WPText title = infoView.getTitle();
                            if (title != null) {
                                // The title is set only when text exists for this language.
                                // Otherwise the view keeps the text from its previous bind.
                                if (title.getText() != null && title.getText().get(itemViewHolder.language) != null) {
                                    itemViewHolder.titleView.setDisplayText(title.getText().get(itemViewHolder.language))
                                            .applyStyle(title.getStyle());
                                }
                            }
                            WPImage icon = infoView.getIcon();
                            // The icon loads only when the URL list for this language is
                            // non-empty.
                            if (icon != null && notNullOrEmpty(icon.getUrl(itemViewHolder.language))) {
                                Syrira.getInstance().getImageLoader().show(icon.getUrl(itemViewHolder.language), itemViewHolder.rewardImage);
                            }

                            WPText description = infoView.getDescription();
                            if (description != null) {
                                // Fixed US integer formatting gives the same grouping on every
                                // device: an amount of 1500 becomes "1,500".
                                NumberFormat formatter = NumberFormat.getIntegerInstance(Locale.US);
                                String amount = formatter.format(reward.getAmount());
                                // A description without text for this language shows no text.
                                // The concatenation forms the token "$$REWARD_AMOUNT$$", which is
                                // replaced by the formatted amount.
                                String descriptionText = Objects.toString(description.getText().get(itemViewHolder.language), "")
                                        .replace("$" + "$REWARD_AMOUNT$$", amount);
                                itemViewHolder.descriptionView.setDisplayText(descriptionText).applyStyle(description.getStyle());
                            }
                        }
                    }

                    //Fill percentage details
                    try {
                        // Bar colors come from the first accumulator's info view background, using
                        // only the first color in its list. A null anywhere in this chain throws
                        // NullPointerException, and the catch falls back to the loyalty config.
                        WPStyle styleColor = reward.getAccumulators().get(0).getAssets().getInfoView().getBackground().getStyle();
                        itemViewHolder.progressBar.setColorBar(Color.parseColor(styleColor.getColor().getColors().get(0)));
                        itemViewHolder.progressBar.setRoundCornerBar(styleColor.getShape().getCornerRadius());
                    } catch (NullPointerException e) {
                        // The fallback checks each level before use, so a missing config style
                        // leaves the bar's earlier color and corner radius in place.
                        com.syrira.syriraSDK.loyalty.model.start.Accumulator accumulator = LoyaltyManager.getInstance().config.getLoyalty().getAccumulator();
                        if (accumulator != null && accumulator.getBackground() != null && accumulator.getBackground().getStyle() != null) {
                            WPStyle accumulatorBackgroundStyle = accumulator.getBackground().getStyle();
                            if (accumulatorBackgroundStyle.getColor() != null && notNullOrEmpty(accumulatorBackgroundStyle.getColor().getColors())) {
                                itemViewHolder.progressBar.setColorBar(Color.parseColor(accumulatorBackgroundStyle.getColor().getColors().get(0)));
                            }
                            if (accumulatorBackgroundStyle.getShape() != null) {
                                itemViewHolder.progressBar.setRoundCornerBar(accumulatorBackgroundStyle.getShape().getCornerRadius());
                            }
                        }
                    }

                    try {
                        // Same pattern as the bar background, but for the fill: the first
                        // accumulator's progress style first, then the config accumulator's
                        // progress style.
                        WPStyle styleProgress = reward.getAccumulators().get(0).getAssets().getInfoView().getProgress().getStyle();
                        itemViewHolder.progressBar.setColorProgress(Color.parseColor(styleProgress.getColor().getColors().get(0)));
                        itemViewHolder.progressBar.setRoundCornerProgress(styleProgress.getShape().getCornerRadius());
                    } catch (NullPointerException e) {
                        com.syrira.syriraSDK.loyalty.model.start.Accumulator accumulator = LoyaltyManager.getInstance().config.getLoyalty().getAccumulator();
                        if (accumulator != null && accumulator.getProgress() != null && accumulator.getProgress().getStyle() != null) {
                            WPStyle accumulatorProgressStyle = accumulator.getProgress().getStyle();
                            if (accumulatorProgressStyle.getColor() != null && notNullOrEmpty(accumulatorProgressStyle.getColor().getColors())) {
                                itemViewHolder.progressBar.setColorProgress(Color.parseColor(accumulatorProgressStyle.getColor().getColors().get(0)));
                            }
                            if (accumulatorProgressStyle.getShape() != null) {
                                itemViewHolder.progressBar.setRoundCornerProgress(accumulatorProgressStyle.getShape().getCornerRadius());
                            }
                        }
                    }

                    // A reward without accumulators counts as no progress, whatever the holder
                    // showed before.
                    itemViewHolder.current = 0;
                    // Both values stay on the holder because the status branch below compares
                    // them.
                    itemViewHolder.total = 0;
                    if (notNullOrEmpty(reward.getAccumulators())) {
                        // Only the first accumulator counts. For example, current 30 and total 100
                        // give a bar 30 of 100 filled.
                        itemViewHolder.current = reward.getAccumulators().get(0).getCurrent();
                        itemViewHolder.progressBar.setCurrentProgress(itemViewHolder.current);
                    }

                    if (notNullOrEmpty(reward.getAccumulators())) {
                        itemViewHolder.total = reward.getAccumulators().get(0).getTotal();
                        itemViewHolder.progressBar.setTargetProgress(itemViewHolder.total);
                    }
                    // The animation flag is one-shot. It is cleared on the model after the first
                    // bind, so rebinding the same reward, for example when scrolling back, does
                    // not replay the animation.
                    if (reward.isFlagAnimation()) {
                        itemViewHolder.progressBar.setFlagAnimation(true);
                        reward.setFlagAnimation(false);
                    } else {
                        itemViewHolder.progressBar.setFlagAnimation(false);
                    }

                    //Fill computed values with default values
                    itemViewHolder.claimedImage.setVisibility(View.GONE);

                    // Both loader colors are reset on every bind, before the branch below may
                    // start the loader.
                    itemViewHolder.loader.setBlinkingColor(Color.parseColor("#918E8E"));
                    itemViewHolder.loader.setNeutralColor(Color.parseColor("#918E8E"));
                    // Status and progress choose the control. "locked" or "inactive" with current
                    // 0 shows the locked button. The same statuses with 0 < current < total show a
                    // percentage label. "unlocked" or "active" show the claim button or the
                    // loader. Any other combination matches no branch.
                    if (reward.getStatus() != null) {
                        if ((reward.getStatus().equals("locked") || reward.getStatus().equals("inactive")) && itemViewHolder.current == 0) { //locked

                            // Hidden here; onViewRecycled makes the bar visible again when the
                            // holder is reused.
                            itemViewHolder.progressBar.setVisibility(View.GONE);

                            WPCenterImageButton lockedButton = itemViewHolder.lockedButton;
                            // The locked icon and the disabled-button background come from the
                            // loyalty config. Both images load asynchronously into the captured
                            // button, and a failed load leaves it unchanged.
                            List<String> url = LoyaltyManager.getInstance().config.getLoyalty().getIcons().getLockedIcon().getUrl(itemViewHolder.language);
                            WPAsset background = LoyaltyManager.getInstance().config.getLoyalty().getButtons().getDisabledButton().getBackground();
                            if (background instanceof WPImage) {
                                Syrira.getInstance().getImageLoader().load(((WPImage) background).getUrl(itemViewHolder.language), new ImageLoadCallback<Bitmap>() {
                                    @Override
                                    public void onFailed(ImageRequest<Bitmap> request) {
                                    }

                                    @Override
                                    public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> data) {
                                        lockedButton.setBackgroundImages(data);
                                    }
                                });
                            }

                            if (url != null) {
                                Syrira.getInstance().getImageLoader().load(url, new ImageLoadCallback<Bitmap>() {
                                    @Override
                                    public void onFailed(ImageRequest<Bitmap> request) {
                                    }

                                    @Override
                                    public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> data) {
                                        // Only the first loaded bitmap is used as the icon.
                                        lockedButton.setImage(data.get(0));
                                    }
                                });
                            }

                            itemViewHolder.showOnlyView(itemViewHolder.lockedButton);

                        } else if ((reward.getStatus().equals("locked") || reward.getStatus().equals("inactive")) && itemViewHolder.current > 0 && itemViewHolder.current < itemViewHolder.total) { // progress

                            WPTextResizedClaimButton progressButton = itemViewHolder.claimButton;

                            // Long integer division truncates: current 37 and total 150 give 3700
                            // / 150 = 24, shown as "24%". The branch condition guarantees total is
                            // above zero.
                            progressButton.setLabel((itemViewHolder.current * 100 / itemViewHolder.total) + "%")
                                    .applyStyle(LoyaltyManager.getInstance().config.getLoyalty().getButtons().getEnabledButton().getTitle().getStyle());
                            // The percentage uses the enabled button's background, the same one
                            // the claim button gets.
                            WPAsset background = LoyaltyManager.getInstance().config.getLoyalty().getButtons().getEnabledButton().getBackground();
                            if (background instanceof WPImage) {
                                Syrira.getInstance().getImageLoader().load(((WPImage) background).getUrl(itemViewHolder.language), new ImageLoadCallback<Bitmap>() {
                                    @Override
                                    public void onFailed(ImageRequest<Bitmap> request) {
                                    }

                                    @Override
                                    public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> data) {
                                        progressButton.setBackgroundImages(data);
                                    }
                                });
                            }
                            // Unlike the locked and active branches, the progress bar stays
                            // visible here.
                            itemViewHolder.showOnlyView(itemViewHolder.claimButton);

                        } else if (reward.getStatus().equals("unlocked") || reward.getStatus().equals("active")) { // active
                            itemViewHolder.progressBar.setVisibility(View.GONE);

                            // The loader replaces the claim button only while a claim is running
                            // and this row is the selected one. getBindingAdapterPosition counts
                            // the title row, the same position handleClick reports to the
                            // listener.
                            if (claiming && selectedPosition == itemViewHolder.getBindingAdapterPosition()) {
                                itemViewHolder.loader.start();
                                itemViewHolder.showOnlyView(itemViewHolder.loader);
                            } else {
                                // The click listener is rebound here, so a tap always claims the
                                // reward of the current bind.
                                itemViewHolder.bindClaimButton(itemViewHolder.claimButton, reward);
                                itemViewHolder.showOnlyView(itemViewHolder.claimButton);
                            }

                        }
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // Type 1 inflates the title layout; every other type inflates an objective row.
        if (viewType == 1) {
            return new SectionTitleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_objective_title, viewGroup, false), language);
        } else {
            return new ObjectiveViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_objective, viewGroup, false), language, clickListener);
        }

    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // findViewById works for either holder type and returns null when the layout has no bar.
        ProgressBar progressBar = holder.itemView.findViewById(R.id.objective_progress_bar);
        if (progressBar != null) {
            // Marks the bar as recycled and undoes the GONE set by the locked and active branches,
            // so the next bind starts from a visible bar.
            progressBar.setRecycled(true);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches one row's views. It also keeps the current and total progress from the last bind,
     * which the status branches compare.
     */
    public final class ObjectiveViewHolder extends RecyclerView.ViewHolder {
        final String language;

        final WPTextView titleView;
        final ProgressBar progressBar;
        final WPImageView rewardImage;
        final WPTextView descriptionView;
        final WPTextResizedClaimButton claimButton;
        final WPCenterImageButton lockedButton;
        final WPBlinkLoader loader;
        final WPImageView claimedImage;
        final WPImageView backgroundImage;
        final CardView itemCard;

        /**
         * Longs, so current * 100 in the percentage stays in long arithmetic. Both are reset to 0
         * on each bind.
         */
        long current;
        long total;


        private final ItemClickListener<String> claimListener;

        public ObjectiveViewHolder(@NonNull View itemView, String language, ItemClickListener<String> claimListener) {
            super(itemView);
            this.language = language;
            this.claimListener = claimListener;

            titleView = itemView.findViewById(R.id.objective_title);
            progressBar = itemView.findViewById(R.id.objective_progress_bar);
            rewardImage = itemView.findViewById(R.id.objective_reward_image);
            descriptionView = itemView.findViewById(R.id.objective_reward_description);
            claimButton = itemView.findViewById(R.id.button_progress_or_claim);
            lockedButton = itemView.findViewById(R.id.button_locked);
            loader = itemView.findViewById(R.id.dotLoading);
            claimedImage = itemView.findViewById(R.id.objective_claimed_image);
            backgroundImage = itemView.findViewById(R.id.objective_item_background);
            itemCard = itemView.findViewById(R.id.objective_item_layout);

            // Layout direction is read once, when the holder is created.
            progressBar.rtl = Syrira.getInstance().isRtl();

        }

        /**
         * Taps on "locked" or "inactive" rewards do nothing. Otherwise, with a listener set and
         * the adapter's claiming flag false, the loader shows at once, before the listener gets
         * the position and reward id.
         */
        private void handleClick(Reward reward, View v) {
            if (reward.getStatus() != null && (reward.getStatus().equals("locked") || reward.getStatus().equals("inactive"))) { //locked

            } else {
                if (claimListener != null && !claiming) {
                    loader.start();
                    showOnlyView(loader);
                    claimListener.onClick(getBindingAdapterPosition(), reward.getId());
                }
            }
        }



        /**
         * Hides the other two of claimButton, lockedButton and loader, then shows the given view,
         * dispatching on its type. A view of any other type changes nothing.
         */
        final void showOnlyView(View view) {
            if (view instanceof WPBlinkLoader) {
                claimButton.setVisibility(View.INVISIBLE);
                lockedButton.setVisibility(View.INVISIBLE);
            } else if (view instanceof WPTextResizedClaimButton) {
                lockedButton.setVisibility(View.INVISIBLE);
                loader.setVisibility(View.INVISIBLE);
            } else if (view instanceof WPCenterImageButton) {
                claimButton.setVisibility(View.INVISIBLE);
                loader.setVisibility(View.INVISIBLE);
                view.setVisibility(View.VISIBLE);
                return;
            } else {
                return;
            }
            view.setVisibility(View.VISIBLE);
        }

        /**
         * Sets resizeNeeded before the label, then uses the "claim" text resolved through
         * LoyaltyTextResolver. The style and background come from the enabled button in the
         * loyalty config; the background loads asynchronously when it is a WPImage.
         */
        final void bindClaimButton(WPTextResizedClaimButton claimButton, Reward reward) {

            claimButton.resizeNeeded = true;
            claimButton.setLabel(new LoyaltyTextResolver(claimButton.getContext(), LoyaltyManager.getInstance()).resolve("claim"))
                    .applyStyle(LoyaltyManager.getInstance().config.getLoyalty().getButtons().getEnabledButton().getTitle().getStyle());

            WPAsset background = LoyaltyManager.getInstance().config.getLoyalty().getButtons().getEnabledButton().getBackground();
            if (background instanceof WPImage) {
                Syrira.getInstance().getImageLoader().load(((WPImage) background).getUrl(language), new ImageLoadCallback<Bitmap>() {
                    @Override
                    public void onFailed(ImageRequest<Bitmap> request) {
                    }

                    @Override
                    public void onLoaded(ImageRequest<Bitmap> request, List<Bitmap> data) {
                        claimButton.setBackgroundImages(data);
                    }
                });
            }
            // Replacing the listener on every bind keeps the captured reward in step with the
            // row's current step.
            claimButton.setOnClickListener(v -> handleClick(reward, v));
        }


    }
}
