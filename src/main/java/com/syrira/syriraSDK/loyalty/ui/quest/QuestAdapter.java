/*
 * Shows the quest's current group as one header row above the step list: its title, icon, reward
 * text and image, and a claim area that switches between a claim button and a blinking loader. The
 * activity assigns the quest and listener fields directly, and onCreateViewHolder copies the
 * listener, layout style and language into each GroupViewHolder. onBindViewHolder then reads the
 * group at quest.getCurrentGroupIndex() and fills the holder. Layout style 2 inflates a layout
 * without reward views, so the reward fields stay null and every reward step is guarded by a style
 * check. Binding a "completed" group whose steps are all claimed starts the loader and asks the
 * listener to claim the reward.
 */
package com.syrira.syriraSDK.loyalty.ui.quest;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.image.loader.ImageFetcher.ImageLoadCallback;
import com.syrira.syriraSDK.image.loader.ImageRequest;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPCenterImageButton;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.base.wrappers.progress.WPBlinkLoader;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.quest.Group;
import com.syrira.syriraSDK.loyalty.model.quest.Quest;
import com.syrira.syriraSDK.loyalty.model.quest.Step;
import com.syrira.syriraSDK.loyalty.ui.adapter.ActionListener;
import com.syrira.syriraSDK.utils.log.Logger2;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

final class QuestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String language;
    private final int layoutStyle;
    /**
     * Assigned by the activity before it calls notifyDataSetChanged; while it is null, binding
     * leaves the row as inflated.
     */
    Quest quest;
    /**
     * Copied into each holder at creation, so it must be assigned before the RecyclerView creates
     * holders; reassigning it later does not reach existing holders.
     */
    ActionListener<String> listener;

    public QuestAdapter(String language, int layoutStyle) {
        this.language = language;
        this.layoutStyle = layoutStyle;
    }

    @NonNull
    @Override
    public final GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                    int viewType) {
        // viewType is ignored because there is a single row type; style 2 picks item_quest2 and
        // any other value picks item_quest.
        if (layoutStyle == 2) {
            return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quest2, parent, false), listener, layoutStyle, language);
        } else {
            return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quest, parent, false), listener, layoutStyle, language);
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                       int position) {
        GroupViewHolder groupHolder = (GroupViewHolder) holder;

        // Only the group at the quest's current group index is bound; the other groups are never
        // shown in this row.
        if (quest != null && quest.getQuestGroups() != null) {
            Group group = quest.getQuestGroups()
                    .get(quest.getCurrentGroupIndex());

            // The subtitle text is looked up by the holder's language key, and the style comes
            // from the same subtitle object.
            if (group.getAssets().getDetailView().getSubTitle() != null) {
                groupHolder.groupTitle.setDisplayText(group.getAssets().getDetailView().getSubTitle().getText().get(groupHolder.language))
                        .applyStyle(group.getAssets().getDetailView().getSubTitle().getStyle());
            }

            // Reward views are only looked up when the style is not 2, so this check keeps the
            // code from touching the null rewardAmount.
            if (groupHolder.layoutStyle != 2) {
                if (group.getReward().getAssets().getInfoView().getDescription() != null) {
                    // The amount is grouped in US format, for example 12500 becomes "12,500" in
                    // place of $$REWARD_AMOUNT$$. No text for the language shows no text.
                    final String amount = NumberFormat.getIntegerInstance(Locale.US).format(group.getReward().getAmount());
                    String rewardDescription = Objects.toString(group.getReward().getAssets().getInfoView().getDescription().getText().get(groupHolder.language), "").replace("$$REWARD_AMOUNT$$", amount);
                    groupHolder.rewardAmount.setDisplayText(rewardDescription)
                            .applyStyle(LoyaltyManager.getInstance().config.getLoyalty().getQuest().getRewardAmount().getStyle());
                }
            }

            // The icon URL is chosen per language; with no icon the image view keeps whatever it
            // showed before.
            WPImage groupImage = group.getAssets().getDetailView().getIcon();
            if (groupImage != null) {
                Syrira.getInstance().getImageLoader().show(groupImage.getUrl(groupHolder.language), groupHolder.groupImage);
            }

            if (groupHolder.layoutStyle != 2) {
                WPImage rewardImage = group.getReward().getAssets().getInfoView().getIcon();
                if (rewardImage != null)
                    Syrira.getInstance().getImageLoader().show(rewardImage.getUrl(groupHolder.language), groupHolder.rewardImage);
            }

            // The flag stays true only if every step has status "claimed"; an empty step list also
            // leaves it true.
            boolean hasCompletedSteps = true;
            for (Step step : group.getSteps()) {
                if (!step.getStatus().equals("claimed")) {
                    hasCompletedSteps = false;
                    break;
                }
            }

            // The "locked" and "current" statuses leave the claim area unchanged.
            switch (group.getStatus()) {
                case "claimed":
                    List<String> claimedIcons = LoyaltyManager.getInstance()
                            .config
                            .getLoyalty()
                            .getIcons()
                            .getClaimedIcon()
                            .getUrl(groupHolder.language);
                    // The claimed icon loads asynchronously, and ClaimedIconCallback sets it on
                    // the claim button when it arrives.
                    Syrira.getInstance().getImageLoader().load(claimedIcons, new GroupViewHolder.ClaimedIconCallback(groupHolder));
                    groupHolder.showActiveView(groupHolder.claimButton);
                    break;
                case "completed":
                    // A completed group whose steps are all claimed gets its reward claimed right away
                    if (hasCompletedSteps) {
                        groupHolder.loader.start();
                        groupHolder.showActiveView(groupHolder.loader);
                        // This runs on every bind while the group stays "completed", so each
                        // notifyDataSetChanged that rebinds the row calls onClaim again.
                        groupHolder.listener.onClaim(group.getReward().getId());
                    }
                    break;
                case "locked":
                    break;
                case "current":
                    break;
            }
        }
    }

    @Override
    public final int getItemCount() {
        // Always a single row; inside the activity's ConcatAdapter it comes before the list
        // adapter's rows.
        return 1;
    }

    static final class GroupViewHolder extends RecyclerView.ViewHolder {
        final WPImageView groupImage;
        final WPTextView groupTitle;
        /**
         * Not final because they are assigned only for styles other than 2; with style 2 they
         * remain null.
         */
        WPImageView rewardImage;
        WPTextView rewardAmount;
        final WPCenterImageButton claimButton;
        final WPBlinkLoader loader;
        final ActionListener<String> listener;
        final String language;
        final int layoutStyle;

        public GroupViewHolder(@NonNull View itemView,
                               ActionListener<String> listener,
                               int style,
                               String language) {
            super(itemView);

            this.listener = listener;
            this.layoutStyle = style;
            this.language = language;

            groupImage = itemView.findViewById(R.id.quest_group_image);
            groupTitle = itemView.findViewById(R.id.quest_group_title);
            claimButton = itemView.findViewById(R.id.button_claimed);
            loader = itemView.findViewById(R.id.dotLoading);

            if (style != 2) {
                rewardImage = itemView.findViewById(R.id.quest_group_reward);
                rewardAmount = itemView.findViewById(R.id.quest_group_amount);
            }
            loader.setBlinkingColor(Color.parseColor("#918E8E"));
            loader.setNeutralColor(Color.parseColor("#918E8E"));
        }

        /**
         * Only a loader or a center image button has an effect, and any other view is ignored. The
         * hidden counterpart is set to INVISIBLE rather than GONE, so it keeps its layout space.
         */
        final void showActiveView(View view) {
            if (view instanceof WPBlinkLoader) {
                claimButton.setVisibility(View.INVISIBLE);
                view.setVisibility(View.VISIBLE);
            } else if (view instanceof WPCenterImageButton) {
                loader.setVisibility(View.INVISIBLE);
                view.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Holds the holder so that the bitmap loaded later can be set on that holder's claim
         * button.
         */
        private static final class ClaimedIconCallback implements ImageLoadCallback<Bitmap> {
            final GroupViewHolder holder;

            ClaimedIconCallback(GroupViewHolder holder) {
                this.holder = holder;
            }

            /**
             * A failed load is only logged, and the button keeps its current image.
             */
            public final void onFailed(@NonNull ImageRequest<Bitmap> request) {
                Logger2.log("NoImage");
            }

            public final void onLoaded(@NonNull ImageRequest<Bitmap> request, @NonNull List<Bitmap> bitmaps) {
                // Only the first bitmap is used, although the claimed icon can supply a list of
                // URLs.
                this.holder.claimButton.setImage(bitmaps.get(0));
            }
        }
    }

}
