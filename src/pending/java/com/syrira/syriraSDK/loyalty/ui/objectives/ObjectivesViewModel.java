// Placeholder until the objectives screen comes into the build with its issue: only what the home's view model factory calls.
package com.syrira.syriraSDK.loyalty.ui.objectives;

import androidx.lifecycle.ViewModel;

import com.syrira.syriraSDK.network.request.SyriraApi;

public class ObjectivesViewModel extends ViewModel {
    public ObjectivesViewModel(SyriraApi api) {
    }
}
