/*
 * Turns a list of reward groups into RecyclerView tiles. Callers fill the public rewardGroups list
 * and set onClickListener. Each bind stores its group in the holder and fills the title and icon
 * in the language fixed at construction. A tile tap then hands that stored group to the listener.
 */
package com.syrira.syriraSDK.loyalty.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPImageView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.model.loyalty.InfoView;
import com.syrira.syriraSDK.loyalty.model.spendpoints.RewardGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The reward groups points can be spent on, one tile each (image and title); a tap tells the
 * listener the group.
 */
public final class RewardGroupAdapter extends RecyclerView.Adapter<RewardGroupAdapter.RewardGroupViewHolder> {
    private final String language;
    public List<RewardGroup> rewardGroups = new ArrayList<>();
    public OnRewardClickListener onClickListener;

    public RewardGroupAdapter(String language) {
        this.language = language;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, since the field is public and may be replaced.
        return rewardGroups == null ? 0 : rewardGroups.size();
    }

    @NonNull
    @Override
    public RewardGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RewardGroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RewardGroupViewHolder holder, int position) {
        RewardGroup group = rewardGroups.get(position);
        // The group is stored so that a tap reports the group bound now, even after the holder is
        // recycled for another position.
        holder.group = group;
        InfoView infoView = group.getAssets().getInfoView();
        // The title and the icon are each set only when the group's info view has them.
        if (infoView.getTitle() != null) {
            holder.title.setDisplayText(infoView.getTitle().getText().get(language))
                    .applyStyle(infoView.getTitle().getStyle());
        }
        if (infoView.getIcon() != null) {
            Syrira.getInstance().getImageLoader().show(infoView.getIcon().getUrl(language), holder.image);
        }
    }

    /**
     * The holder is an inner, not static, class, so it reads the adapter's current listener at tap
     * time; a listener set after binding still receives taps.
     */
    final class RewardGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final WPImageView image;
        final WPTextView title;
        RewardGroup group;

        RewardGroupViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.reward_group_image);
            title = itemView.findViewById(R.id.reward_group_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // When no listener is set, taps do nothing.
            if (onClickListener != null) {
                onClickListener.onClick(group);
            }
        }
    }
}
