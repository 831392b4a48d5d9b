/*
 * Loyalty entry holding groups, reward groups, rewards, assets, a current group index, a
 * notification count, an id and an item type. It exposes getters only, with no setters, so its
 * values are never assigned through this class's own methods.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import java.util.List;

public class Item {
    private int currentGroup;
    private int notifications;
    private Assets assets;
    private List<Group> groups;
    private List<RewardGroup> rewardGroups;
    private List<Reward> rewards;
    private String id;
    private String itemType;

    public Assets getAssets() {
        return assets;
    }

    public int getCurrentGroup() {
        return currentGroup;
    }

    /**
     * Returns the stored list itself, which may be null; compare Offer.getGroups, which
     * substitutes an empty list.
     */
    public List<Group> getGroups() {
        return groups;
    }

    public String getId() {
        return id;
    }

    public String getItemType() {
        return itemType;
    }

    public int getNotifications() {
        return notifications;
    }

    public List<RewardGroup> getRewardGroups() {
        return rewardGroups;
    }

    public List<Reward> getRewards() {
        return rewards;
    }
}
