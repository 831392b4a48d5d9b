// Placeholder until the quest details screen comes into the build with its issue: only what the home's view model factory calls.
package com.syrira.syriraSDK.loyalty.ui.quest;

import androidx.lifecycle.ViewModel;

import com.syrira.syriraSDK.network.request.SyriraApi;

public class QuestDetailsViewModel extends ViewModel {
    public QuestDetailsViewModel(SyriraApi api) {
    }
}
