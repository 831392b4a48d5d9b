// Placeholder until the reward details screen comes into the build with its issue: only what the home's view model factory calls.
package com.syrira.syriraSDK.loyalty.ui.rewarddetails;

import androidx.lifecycle.ViewModel;

import com.syrira.syriraSDK.network.request.SyriraApi;

public class RewardDetailsViewModel extends ViewModel {
    public RewardDetailsViewModel(SyriraApi api) {
    }
}
