// Placeholder until the earn points screen comes into the build with its issue: only what the home's view model factory calls.
package com.syrira.syriraSDK.loyalty.ui.earnpoints;

import androidx.lifecycle.ViewModel;

import com.syrira.syriraSDK.network.request.SyriraApi;

public class EarnPointsViewModel extends ViewModel {
    public EarnPointsViewModel(SyriraApi api) {
    }
}
