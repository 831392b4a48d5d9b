package com.syrira.syriraSDK.loyalty.model.quest;

import com.syrira.syriraSDK.utils.json.annotation.JsonKey;

import java.util.List;

/**
 * Quest groups together with the index of the current group.
 */
public class QuestGroups {
    /**
     * @JsonKey gives the key used to map this field, here "questGroups".
     */
    @JsonKey("questGroups")
    private List<QuestGroup> questGroups;
    /**
     * Nothing here checks that this index lies within the range of questGroups.
     */
    @JsonKey("currentGroupIndex")
    private int currentGroupIndex;

    /**
     * Gets current group index.
     *
     * @return current group index
     */
    public int getCurrentGroupIndex() {
        return currentGroupIndex;
    }

    /**
     * Gets current quest group.
     *
     * @return quest groups
     */
    public List<QuestGroup> getCurrentQuestGroup() {
        return questGroups;
    }

    /**
     * Sets current group index.
     *
     * @param currentGroupIndex Current group index to set
     */
    public void setCurrentGroupIndex(int currentGroupIndex) {
        this.currentGroupIndex = currentGroupIndex;
    }

    /**
     * Sets current quest group.
     *
     * @param questGroups Quest groups to set
     */
    public void setCurrentQuestGroup(List<QuestGroup> questGroups) {
        this.questGroups = questGroups;
    }
}
