/*
 * Tells RecyclerView's DiffUtil how two reward lists differ. Rows are the same item when their ids
 * are equal, and their contents match when the en_US title, description and icon URL, the amount,
 * the points price and the notification count are all equal.
 */
package com.syrira.syriraSDK.loyalty.ui.rewarddetails;

import androidx.recyclerview.widget.DiffUtil;

import com.syrira.syriraSDK.loyalty.model.loyalty.Reward;

import java.util.List;
import java.util.Objects;

public final class RewardDiffCallback extends DiffUtil.Callback {

    private final List<Reward> oldList;
    private final List<Reward> newList;
    private final boolean ignoreContents;

    public RewardDiffCallback(List<Reward> oldList, List<Reward> newList, boolean ignoreContents) {
        this.oldList = oldList;
        this.newList = newList;
        this.ignoreContents = ignoreContents;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Reward oldItem = this.oldList.get(oldItemPosition);
        Reward newItem = this.newList.get(newItemPosition);
        // Calls equals on the old item's id, so every old reward needs a non-null id.
        return oldItem.getId().equals(newItem.getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Reward oldItem = this.oldList.get(oldItemPosition);
        Reward newItem = this.newList.get(newItemPosition);
        // Passing ignoreContents as true makes this always false, so every matched row is redrawn.
        // The old item's en_US title and description must be present, because requireNonNull
        // throws on them.
        return Objects.requireNonNull(oldItem.getAssets().getInfoView().getTitle().getText().get("en_US")).equals(newItem.getAssets().getInfoView().getTitle().getText().get("en_US")) &&
                Objects.requireNonNull(oldItem.getAssets().getInfoView().getDescription().getText().get("en_US")).equals(newItem.getAssets().getInfoView().getDescription().getText().get("en_US")) &&
                oldItem.getAmount() == newItem.getAmount() &&
                oldItem.getAssets().getInfoView().getIcon().getUrl("en_US").equals(newItem.getAssets().getInfoView().getIcon().getUrl("en_US")) &&
                oldItem.getPrice().getPoints() == newItem.getPrice().getPoints() &&
                oldItem.getNotifications() == newItem.getNotifications() &&
                !ignoreContents;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }
}
