/*
 * Shows the claimed rewards of the activity-scoped AchievementViewModel in a vertical list.
 * newInstance puts the language in the arguments, and onCreate reads it back. onViewCreated then
 * builds the adapter and gets the shared view model. onActivityCreated runs after that and
 * subscribes to the theme, layout and combined data. The list is submitted only once the combined
 * map holds all four keys.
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
import com.syrira.syriraSDK.loyalty.model.start.LoyList;
import com.syrira.syriraSDK.loyalty.ui.achievement.AchievementAdapter;
import com.syrira.syriraSDK.loyalty.ui.achievement.AchievementViewModel;

import java.util.ArrayList;
import java.util.HashMap;

public final class HistoryTabFragment extends Fragment {

    private String language;
    private AchievementAdapter adapter;
    private AchievementViewModel viewModel;

    /**
     * The language travels in the arguments Bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static HistoryTabFragment newInstance(String language) {
        final HistoryTabFragment fragment = new HistoryTabFragment();
        final Bundle args = new Bundle();
        args.putString("language", language);
        fragment.setArguments(args);
        return fragment;
    }

    private void updateLoyList(LoyList loyList) {
        // Only assigns the adapter field; the assignment itself does not request a rebind of rows
        // already shown.
        adapter.loyList = loyList;
    }

    private void updateLayoutStyle(Integer layoutStyle) {
        adapter.layoutStyle = layoutStyle;
    }

    private void updateHistory(HashMap map) {
        // The map reaches four entries only after title, background, active and history have each
        // been posted; before that, nothing is submitted.
        if (map.size() == 4) {
            adapter.submitList((ArrayList)map.get("achievementHistoryRewards"));
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observing with the view lifecycle owner removes these observers when the view is
        // destroyed. It also relies on viewModel and adapter having been set in onViewCreated,
        // which runs earlier.
        viewModel.loyList.observe(getViewLifecycleOwner(), (list) -> updateLoyList(list));
        viewModel.layoutStyle.observe(getViewLifecycleOwner(), (layout) -> updateLayoutStyle(layout));
        viewModel.combined.observe(getViewLifecycleOwner(), (map) -> updateHistory(map));
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to an empty string when the key is absent; if there are no arguments at
            // all, language stays null.
            language = getArguments().getString("language", "");
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_history, container, false);
        return root;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Activity scope means this tab, TitleTabFragment and the host share one instance and one
        // combined map.
        viewModel = new ViewModelProvider(requireActivity()).get(AchievementViewModel.class);
        adapter = new AchievementAdapter(language);

        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }
}
