package com.syrira.syriraSDK.loyalty.model.quest;

/**
 * A quest's group, as Quest lists it: the same data as QuestGroup.
 */
public class Group extends QuestGroup {
}
