// Placeholder until the achievements screen comes into the build with its issue: only what the home's view model factory calls.
package com.syrira.syriraSDK.loyalty.ui.achievement;

import androidx.lifecycle.ViewModel;

import com.syrira.syriraSDK.network.request.SyriraApi;

public class AchievementViewModel extends ViewModel {
    public AchievementViewModel(SyriraApi api) {
    }
}
