package com.syrira.syriraSDK.loyalty.base.wrappers;

/**
 * Told which node of a QuestView was tapped.
 */
public interface StyleChangeListener {

    void onNodeClicked(int groupPosition, String offerId, int stepPosition, String viewType);

}
