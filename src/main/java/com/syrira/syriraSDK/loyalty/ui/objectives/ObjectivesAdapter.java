/*
 * Lists the claimed steps of one group as a section: position 0 is a header row, and each later
 * position shows one claimed step. setGroup rebuilds the claimed list from the group and notifies
 * the list. onBindViewHolder styles each step row from the group's detail-view assets and from the
 * step's reward assets. translationKey is the key for every localized text and image URL. Until
 * setGroup runs, the adapter reports no rows.
 */
package com.syrira.syriraSDK.loyalty.ui.objectives;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.wrappers.ProgressBar;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPColor;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.loyalty.DetailView;
import com.syrira.syriraSDK.loyalty.model.loyalty.Group;
import com.syrira.syriraSDK.loyalty.model.loyalty.InfoView;
import com.syrira.syriraSDK.loyalty.model.loyalty.Locked;
import com.syrira.syriraSDK.loyalty.model.loyalty.Reward;
import com.syrira.syriraSDK.loyalty.model.loyalty.Step;
import com.syrira.syriraSDK.utils.SyriraUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class ObjectivesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Group group;
    /**
     * Key that picks the localized entry from text maps and image URLs; it is handed on to every
     * holder.
     */
    private final String translationKey;
    /**
     * Null until setGroup first runs. After that it holds only the steps whose reward status is
     * "claimed", in group order.
     */
    private List<Step> claimedSteps;

   public ObjectivesAdapter(String translationKey) {
       this.translationKey = translationKey;
   }

    /**
     * The group must not be null; a group without steps, or a step without a reward, lists no
     * claimed step for it. A reward needs a status, or this throws.
     */
    public final void setGroup(final Group group) {

       this.group = group;

        this.claimedSteps = new ArrayList<>();

        for (int i = 0; group.getSteps() != null && i < group.getSteps().size(); i++) {
            if (group.getSteps().get(i).getReward() != null && group.getSteps().get(i).getReward().getStatus().equals("claimed")) {
                this.claimedSteps.add(group.getSteps().get(i));
            }
        }

       this.notifyDataSetChanged();
   }

    /**
     * The header row is counted even when no step is claimed. For example, two claimed steps give
     * three rows, and an empty claimed list gives one row, whose title is hidden at bind time.
     */
    @Override
    public final int getItemCount() {
       if (this.claimedSteps != null) {
            return this.claimedSteps.size() + 1;
       }
       return 0;
    }

    @Override
    public final int getItemViewType(int position) {
        // Type 1 is the section header at position 0. Every other position is type 2, a claimed
        // step row.
        return position == 0 ? 1 : 2;
    }

    public final static class ObjectiveViewHolder extends RecyclerView.ViewHolder {

        final String translationKey;
        final WPTextView titleView;
        final ProgressBar progressBar;
        final WPImageView rewardImage;
        final WPTextView rewardDescription;
        final WPImageView claimedImage;
        final WPImageView background;
        final CardView card;

        public ObjectiveViewHolder(@NonNull View itemView, String translationKey) {
            super(itemView);

            this.translationKey = translationKey;

            titleView = itemView.findViewById(R.id.objective_title);
            progressBar = itemView.findViewById(R.id.objective_progress_bar);
            rewardImage = itemView.findViewById(R.id.objective_reward_image);
            rewardDescription = itemView.findViewById(R.id.objective_reward_description);
            claimedImage = itemView.findViewById(R.id.objective_claimed_image);
            background = itemView.findViewById(R.id.objective_item_background);
            card = itemView.findViewById(R.id.objective_item_layout);
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header rows use the section title layout and holder. Both holder types receive the same
        // translation key.
        if (viewType == 1) {
            return new SectionTitleViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_objective_title, parent, false), this.translationKey);
        }
        return new ObjectiveViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_objective, parent, false), this.translationKey);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (this.getItemViewType(position) == 1) {
            SectionTitleViewHolder sectionTitleViewHolder = (SectionTitleViewHolder) holder;
            // Position 1 tells the header holder to show the claimed section's title. With an
            // empty list only this row exists, and its title is hidden instead.
            if (SyriraUtils.notNullOrEmpty(this.claimedSteps)) {
                sectionTitleViewHolder.bind(this.group, 1);
            } else {
                sectionTitleViewHolder.hide();
            }
        } else {
            final ObjectiveViewHolder objectiveHolder = (ObjectiveViewHolder) holder;
            if (SyriraUtils.notNullOrEmpty(this.claimedSteps)) {
                // Row positions are offset by the header: position 1 shows claimedSteps[0],
                // position 2 shows claimedSteps[1], and so on.
                Step step = this.claimedSteps.get(position - 1);
                if (group.getAssets() != null) {
                    DetailView detailView = group.getAssets().getDetailView();
                    // fetch objectives appearance
                    if (detailView != null && detailView.getUnlocked() != null &&
                            detailView.getUnlocked().getList() != null &&
                            detailView.getUnlocked().getList().getLocked() != null) {
                        // Claimed rows take their look from the locked list element's background.
                        Locked lockedView = detailView.getUnlocked().getList().getLocked();

                        if (lockedView.getElement() != null) {
                            WPAsset bg = lockedView.getElement().getBackground();

                            // Only a plain color background is styled. For any other asset type,
                            // the row's background and corner radius are left unchanged.
                            if (bg instanceof WPColor) {
                                if (bg.getStyle() != null) {
                                    if (bg.getStyle().getColor() != null) {
                                        objectiveHolder.background.applyColor(bg.getStyle().getColor());
                                    }
                                    if (bg.getStyle().getShape() != null) {
                                        objectiveHolder.card.setRadius(bg.getStyle().getShape().getCornerRadius());
                                    }
                                }
                            }
                        }
                    }
                }
                Reward reward = step.getReward();
                // The reward's info view supplies the title, icon and description. With no reward
                // assets or info view, these views are not touched.
                if (reward != null && reward.getAssets() != null) {
                    InfoView infoView = reward.getAssets().getInfoView();
                    if (infoView != null) {
                        WPText title = infoView.getTitle();
                        if (title != null && title.getText() != null &&
                                title.getText().get(objectiveHolder.translationKey) != null) {
                            objectiveHolder.titleView.setDisplayText(title.getText().get(objectiveHolder.translationKey)).
                                    applyStyle(title.getStyle());
                        } else {
                            // a recycled row would otherwise keep the previous reward's title
                            objectiveHolder.titleView.setDisplayText("");
                        }
                        WPImage icon = infoView.getIcon();
                        // The icon is loaded only when a non-empty URL exists for the current key.
                        if (icon != null && SyriraUtils.notNullOrEmpty(icon.getUrl(objectiveHolder.translationKey))) {
                            Syrira.getInstance().getImageLoader().show(icon.getUrl(objectiveHolder.translationKey), objectiveHolder.rewardImage);
                        }
                        WPText description = infoView.getDescription();
                        if (description != null) {
                            // The amount is formatted with US grouping and no fraction digits
                            // before it replaces the placeholder. An amount of 1500 shows as 1,500
                            // wherever $$REWARD_AMOUNT$$ appears.
                            String amount = NumberFormat.getIntegerInstance(Locale.US).format(reward.getAmount());
                            // A description with no text for the current language shows no text.
                            String desc = Objects.toString(description.getText().get(objectiveHolder.translationKey), "").replace("$$REWARD_AMOUNT$$", amount);
                            objectiveHolder.rewardDescription.setDisplayText(desc).applyStyle(description.getStyle());
                        }
                    }
                }

                // Every row here is a claimed step, so the progress bar is hidden and the claimed
                // icon from the loyalty config is shown. That config, its loyalty section and its
                // icons must all be present, or this line throws.
                objectiveHolder.progressBar.setVisibility(View.GONE);
                objectiveHolder.claimedImage.setVisibility(View.VISIBLE);
                Syrira.getInstance().getImageLoader().show(LoyaltyManager.getInstance().config.getLoyalty().getIcons().getClaimedIcon().getUrl(objectiveHolder.translationKey), objectiveHolder.claimedImage);
            }
        }
    }
}
