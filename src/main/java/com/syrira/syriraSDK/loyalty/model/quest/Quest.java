/*
 * Describes a quest: its assets, whether it is completed, an ordered list of Group entries with a
 * current index, an offer id, a view type string and a strategy string. All state is plain fields
 * read and written through getters and setters with no validation.
 */
package com.syrira.syriraSDK.loyalty.model.quest;

import com.syrira.syriraSDK.loyalty.model.loyalty.Assets;

import java.util.List;

public class Quest {

    private Assets assets;
    private boolean completed;
    /**
     * Nothing here ties this index to questGroups, so it is not checked against the list's size;
     * callers reading getQuestGroups().get(index) must check bounds themselves.
     */
    private int currentGroupIndex;
    private String offerId;
    private List<Group> questGroups;
    private String questViewType;
    private String strategy;

    public Assets getAssets() {
        return assets;
    }

    public boolean getCompleted() {
        return completed;
    }

    public int getCurrentGroupIndex() {
        return currentGroupIndex;
    }

    public String getOfferId() {
        return offerId;
    }

    public List<Group> getQuestGroups() {
        return questGroups;
    }

    public String getQuestViewType() {
        return questViewType;
    }

    public String getStrategy() {
        return strategy;
    }

    public void setAssets(Assets assets) {
        this.assets = assets;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setCurrentGroupIndex(int currentGroupIndex) {
        this.currentGroupIndex = currentGroupIndex;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setQuestGroups(List<Group> questGroups) {
        this.questGroups = questGroups;
    }

    public void setQuestViewType(String questViewType) {
        this.questViewType = questViewType;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }
    
}
