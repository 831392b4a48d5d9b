/*
 * Builds the loyalty screen ViewModels for the saved-state ViewModel machinery. Every model gets
 * the same SyriraApi, and only FeaturedViewModel also receives the PreferencesStore. The key and
 * SavedStateHandle are accepted but not passed to any model. Classes are checked in a fixed order
 * and the first match wins; any other class throws IllegalArgumentException.
 */
package com.syrira.syriraSDK.loyalty.viewmodel;

import android.os.Bundle;

import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.savedstate.SavedStateRegistryOwner;

import com.syrira.syriraSDK.config.PreferencesStore;
import com.syrira.syriraSDK.loyalty.ui.achievement.AchievementViewModel;
import com.syrira.syriraSDK.loyalty.ui.earnpoints.EarnPointsViewModel;
import com.syrira.syriraSDK.loyalty.ui.mainmenu.FeaturedViewModel;
import com.syrira.syriraSDK.loyalty.ui.objectives.ObjectivesViewModel;
import com.syrira.syriraSDK.loyalty.ui.quest.QuestDetailsViewModel;
import com.syrira.syriraSDK.loyalty.ui.rewarddetails.RewardDetailsViewModel;
import com.syrira.syriraSDK.loyalty.ui.scratch.ScratchViewModel;
import com.syrira.syriraSDK.network.request.SyriraApi;

public final class LoyaltyViewModelFactory extends AbstractSavedStateViewModelFactory {

    /**
     * The same api and config instances are shared by every ViewModel this factory creates.
     */
    private final SyriraApi api;
    private final PreferencesStore config;

    public LoyaltyViewModelFactory(
            SavedStateRegistryOwner owner,
            Bundle defaultArgs,
            SyriraApi api,
            PreferencesStore config
    ) {
        super(owner, defaultArgs);
        this.api = api;
        this.config = config;
    }

    @Override
    protected final <T extends ViewModel> T create(
            String key,
            Class<T> modelClass,
            SavedStateHandle handle
    ) {
        // isAssignableFrom is true when the requested class is the listed class or one of its
        // supertypes. Asking for ViewModel itself therefore matches here first and returns a
        // FeaturedViewModel.
        if (modelClass.isAssignableFrom(FeaturedViewModel.class))
            return (T) new FeaturedViewModel(api, config);

        if (modelClass.isAssignableFrom(EarnPointsViewModel.class))
            return (T) new EarnPointsViewModel(api);

        if (modelClass.isAssignableFrom(ScratchViewModel.class))
            return (T) new ScratchViewModel(api);

        if (modelClass.isAssignableFrom(AchievementViewModel.class))
            return (T) new AchievementViewModel(api);

        if (modelClass.isAssignableFrom(QuestDetailsViewModel.class))
            return (T) new QuestDetailsViewModel(api);

        if (modelClass.isAssignableFrom(RewardDetailsViewModel.class))
            return (T) new RewardDetailsViewModel(api);

        if (modelClass.isAssignableFrom(ObjectivesViewModel.class))
            return (T) new ObjectivesViewModel(api);

        // Reached only when none of the seven listed classes is the requested class or a subclass
        // of it; the message names the requested class.
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
