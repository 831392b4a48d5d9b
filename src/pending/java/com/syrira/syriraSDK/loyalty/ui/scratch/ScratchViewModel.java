// Placeholder until the scratch screen comes into the build with its issue: only what the home's view model factory calls.
package com.syrira.syriraSDK.loyalty.ui.scratch;

import androidx.lifecycle.ViewModel;

import com.syrira.syriraSDK.network.request.SyriraApi;

public class ScratchViewModel extends ViewModel {
    public ScratchViewModel(SyriraApi api) {
    }
}
