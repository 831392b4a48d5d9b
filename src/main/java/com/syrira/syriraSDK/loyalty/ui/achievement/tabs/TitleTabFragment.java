/*
 * Shows the unclaimed rewards and starts a claim when one is tapped. The setup matches
 * HistoryTabFragment. This fragment also observes redeeming, to disable clicks while a claim is in
 * progress, and selectedPosition, to mark the tapped row. onClick records the position, sets
 * redeeming, and hands the reward to AchievementRedemption with a RedemptionStartCallback. That
 * callback, or the view model's completion methods, later clear redeeming.
 */
package com.syrira.syriraSDK.loyalty.ui.achievement.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.loyalty.model.loyalty.Reward;
import com.syrira.syriraSDK.loyalty.model.start.LoyList;
import com.syrira.syriraSDK.loyalty.ui.achievement.AchievementAdapter;
import com.syrira.syriraSDK.loyalty.ui.achievement.AchievementViewModel;
import com.syrira.syriraSDK.loyalty.ui.achievement.RedemptionStartCallback;
import com.syrira.syriraSDK.loyalty.ui.adapter.ItemClickListener;
import com.syrira.syriraSDK.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.HashMap;

public final class TitleTabFragment extends Fragment implements ItemClickListener {

    private String language;

    private AchievementAdapter adapter;
    private AchievementViewModel viewModel;

    public static TitleTabFragment newInstance(String language) {
        final TitleTabFragment fragment = new TitleTabFragment();
        final Bundle args = new Bundle();
        args.putString("language", language);
        fragment.setArguments(args);
        return fragment;
    }

    private void updateLoyList(LoyList list) {
        adapter.loyList = list;
    }

    private void updateClickDisabled(Boolean disabled) {
        // While a claim is in progress this is true; failure and reward completion set it back to
        // false.
        adapter.clickDisabled = disabled;
    }

    private void updateSelectedPosition(Integer position) {
        adapter.selectedPosition = position;
    }

    private void updateRewards(HashMap map) {
        // The four-entry check keeps the active list from showing before the title and background
        // have also arrived.
        if (map.size() == 4) {
            adapter.submitList((ArrayList)map.get("achievementActiveRewards"));
        }
    }

    private void updateLayoutStyle(Integer style) {
        adapter.layoutStyle = style;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel.loyList.observe(getViewLifecycleOwner(), (list) -> updateLoyList(list));
        viewModel.layoutStyle.observe(getViewLifecycleOwner(), (pos) -> updateLayoutStyle(pos));
        viewModel.combined.observe(getViewLifecycleOwner(), (map) -> updateRewards(map));
        // Links the redeeming flag to the adapter's click lock, so a second claim cannot start
        // while one is in progress.
        viewModel.redeeming.observe(getViewLifecycleOwner(), (disabled) -> updateClickDisabled(disabled));
        viewModel.selectedPosition.observe(getViewLifecycleOwner(), (pos) -> updateSelectedPosition(pos));
    }

    @Override
    public final void onClick(int position, Object adapterTag) {
        // The adapter passes the tapped row's Reward as its tag; any other tag type would fail
        // this cast.
        final Reward reward = (Reward)adapterTag;
        // Stored in the view model so that the tapped row stays marked through the adapter's
        // selectedPosition observer.
        viewModel.selectedPosition.setValue(position);
        SoundPlayer.getInstance().playSoundEvent(getContext(), "claimButtonClicked");
        final String rewardId = reward.getId();
        // The reward amount is sent as its decimal string form.
        final String amount = String.valueOf(reward.getAmount());
        // Set before the request starts, so clicks are already disabled while it is in flight.
        viewModel.redeeming.setValue(true);
        viewModel.redemption.startAchievement(rewardId, amount, new RedemptionStartCallback(viewModel));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            language = getArguments().getString("language", "");
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_available, container, false);
        return root;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(AchievementViewModel.class);
        adapter = new AchievementAdapter(language);
        // Registers this fragment to receive taps, which makes the Title tab the only one that can
        // start a claim.
        adapter.itemClickListener = this;
        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

    }
}
