/*
 * Shows one loyalty offer's objectives as a single list made of three parts: a progress summary,
 * the steps not yet claimed, and a claimed section. The offer id arrives as an intent extra and
 * the view model loads the offer. LiveData observers then push the selected item into bindItem,
 * which splits the current group's steps between the steps adapter and the claimed adapter. Claim
 * taps from either adapter go to the view model's redeem, and its result event can open a popup.
 * Confirming or dismissing that dialog finishes the screen and starts it again with the same
 * intent.
 */
package com.syrira.syriraSDK.loyalty.ui.objectives;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.base.LoyaltyPopupActivity;
import com.syrira.syriraSDK.loyalty.base.listener.RefreshAction;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.loyalty.Group;
import com.syrira.syriraSDK.loyalty.model.loyalty.Item;
import com.syrira.syriraSDK.loyalty.model.loyalty.Step;
import com.syrira.syriraSDK.loyalty.ui.adapter.ActionListener;
import com.syrira.syriraSDK.loyalty.ui.adapter.ItemClickListener;
import com.syrira.syriraSDK.loyalty.ui.objective.RedeemDialogFragment;
import com.syrira.syriraSDK.loyalty.viewmodel.LoyaltyViewModelFactory;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.utils.SoundPlayer;
import com.syrira.syriraSDK.utils.SyriraUtils;

import java.util.ArrayList;

public class ObjectivesActivity extends LoyaltyPopupActivity implements RedeemDialogFragment.OnFragmentInteractionListener, ItemClickListener,
        ActionListener {

    private String offerId;
    private ObjectivesAdapter claimedAdapter;
    private ObjectivesStepsAdapter stepsAdapter;
    private ObjectivesProgressAdapter summaryAdapter;
    private ObjectivesViewModel viewModel;

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance already on top of the task instead of stacking
     * a second one, and clears any activities above it.
     */
    public static Intent newIntent(Context context, String offerId) {
        Intent intent = new Intent(context, ObjectivesActivity.class);
        intent.putExtra("offer_id", offerId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Does nothing when the intent carried no offer id. It also serves as the refresh action
     * returned by getAssetsCallback.
     */
    private void loadOffer() {
        if (this.offerId != null) {
            this.viewModel.loadOffer(this.offerId);
        }
    }

    /**
     * A layout value of 2 picks the alternate base layout. Any other value, or a missing config or
     * loyalty section, falls back to the default layout.
     */
    @Override
    public final int getLayoutResId() {
        if (this.loyaltyManager.config != null && this.loyaltyManager.config.getLoyalty() != null) {
            if (this.loyaltyManager.config.getLoyalty().getLayout() == 2) {
                return R.layout.activity_base2;
            } else {
                return R.layout.activity_base;
            }
        }
        return R.layout.activity_base;
    }

    @Override
    public final String getScreenName() {
        return "Objectives";
    }

    /**
     * Only a reward or points completion, or a failure that carries a response, opens a popup with
     * that response. The "stated" status and any other status change nothing. result.first must
     * not be null, since equals is called on it.
     */
    private void handleResult(Pair<String, NetworkResponse> result) {
        String status = result.first;
        if (status.equals("stated")) {
            return;
        }
        if (status.equals("completed_reward") || status.equals("completed_points")) {
            showPopup(result.second);
            return;
        }
        if (status.equals("failed") && result.second != null) {
            showPopup(result.second);
        }
    }

    /**
     * Renders the item's current group: its title, summary progress, unclaimed steps and claimed
     * steps. Returns early when the item has no groups or the entry at getCurrentGroup is null.
     * That index must lie inside the group list.
     */
    private void bindItem(Item item) {
        if (!SyriraUtils.notNullOrEmpty(item.getGroups())) return;
        Group group = item.getGroups().get(item.getCurrentGroup());
        if (group == null) return;

        if (group.getAssets() != null && group.getAssets().getDetailView() != null) {
            WPText title = group.getAssets().getDetailView().getUnlocked().getTitle();
            if (title == null) {
                this.setPopupTitle(this.strings.resolve("objectives_title"));
            } else {
                // If any part of the title's text lookup is null, the caught exception falls back
                // to the fixed "No Title" text with the title's style.
                try {
                    this.titleText.applyStyle(title.getStyle()).setDisplayText(title.getText().get(this.language));
                } catch (NullPointerException e) {
                    this.titleText.setDisplayText("No Title").applyStyle(title.getStyle());
                }
            }
        }

        summaryAdapter.group = group;
        // A step counts as progress when its reward status is unlocked, active or claimed. For
        // example, one active step, one claimed step, one with another status and one with no
        // reward give currentProgress 2 and targetProgress 4. With no steps, the summary keeps its
        // earlier values.
        long claimed = 0;
        if (SyriraUtils.notNullOrEmpty(group.getSteps())) {
            for (Step step : group.getSteps()) {
                if (step.getReward() != null && (step.getReward().getStatus().equals("unlocked") ||
                        step.getReward().getStatus().equals("active") || step.getReward().getStatus().equals("claimed"))) {
                    ++claimed;
                }
            }
            summaryAdapter.currentProgress = claimed;
            summaryAdapter.targetProgress = group.getSteps().size();
        }

        summaryAdapter.notifyDataSetChanged();

        stepsAdapter.group = group;
        // A fresh list is built on every bind, so steps from an earlier group never linger.
        // Claimed steps are left out here because the claimed adapter shows them; a step without
        // a reward is not claimed.
        stepsAdapter.steps = new ArrayList<>();
        for (int index = 0; group.getSteps() != null && index < group.getSteps().size(); ++index) {
            if (group.getSteps().get(index).getReward() == null || !group.getSteps().get(index).getReward().getStatus().equals("claimed")) {
                stepsAdapter.steps.add(group.getSteps().get(index));
            }
        }
        stepsAdapter.notifyDataSetChanged();

        // Together with the steps adapter's filter above, this divides the group's steps between
        // the two lists with no step in both.
        this.claimedAdapter.setGroup(group);
    }

    private void setLoading(Boolean loading) {
        if (this.theme.getLoyalty() == null) return;
        this.stepsAdapter.claiming = loading;
        this.summaryAdapter.claimInProgress = loading;
    }

    /**
     * The position comes from selectedIndex, which onClick sets.
     */
    private void setClaimPosition(Integer position) {
        if (this.theme.getLoyalty() == null) return;
        this.stepsAdapter.selectedPosition = position;
    }

    /**
     * The progress bar and the list are always shown opposite to each other, so the list is hidden
     * while an item loads.
     */
    private void showProgress(Boolean show) {
        this.findViewById(R.id.progress_bar).setVisibility(show ? View.VISIBLE : View.GONE);
        this.findViewById(R.id.recycler_view).setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public final RefreshAction getAssetsCallback() {
        return this::loadOffer;
    }

    /**
     * Called from the steps adapter, and data must be the step id as a String. The row index goes
     * into selectedIndex before redeem is called, so the observed claim position is already
     * updated.
     */
    @Override
    public void onClick(int index, Object data) {
        String stepId = (String) data;
        this.viewModel.selectedIndex.setValue(index);
        SoundPlayer.getInstance().playSoundEvent(this, "claimButtonClicked");
        this.viewModel.redeem(stepId);
    }

    /**
     * Comes from the summary adapter. Unlike onClick, it leaves selectedIndex unchanged.
     */
    @Override
    public final void onClaim(Object data) {
        String stepId = (String) data;
        SoundPlayer.getInstance().playSoundEvent(this, "claimButtonClicked");
        this.viewModel.redeem(stepId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The id is stored before super.onCreate runs. A missing extra leaves it null, and
        // loadOffer then does nothing.
        final Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.offerId = bundle.getString("offer_id");
        }
        super.onCreate(savedInstanceState);
        LoyaltyViewModelFactory factory = new LoyaltyViewModelFactory(this, savedInstanceState, Syrira.getInstance().networkManager, null);
        this.viewModel = new ViewModelProvider(this, factory).get(ObjectivesViewModel.class);
        this.viewModel.selectedItem.observe(this, this::bindItem);
        this.viewModel.itemLoadingEvent.observe(this, this::showProgress);
        this.viewModel.loading.observe(this, this::setLoading);
        this.viewModel.selectedIndex.observe(this, this::setClaimPosition);
        this.viewModel.resultEvent.observe(this, this::handleResult);
        RecyclerView recyclerView;
        // The adapters are created only when a loyalty theme exists. Without one they stay null,
        // and setLoading and setClaimPosition leave them alone; nothing loads an item then.
        if (this.theme.getLoyalty() != null) {
            recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            this.summaryAdapter = new ObjectivesProgressAdapter(this.language);
            this.stepsAdapter = new ObjectivesStepsAdapter(this.language);
            this.claimedAdapter = new ObjectivesAdapter(this.language);
            this.stepsAdapter.clickListener = this;
            this.summaryAdapter.claimListener = this;
            // Rows appear in this order: summary first, then the unclaimed steps, then the claimed
            // section.
            recyclerView.setAdapter(new ConcatAdapter(this.summaryAdapter, this.stepsAdapter, this.claimedAdapter));
        }
    }

    /**
     * When the result dialog is confirmed, this clears the loading state and restarts the screen
     * with the same intent, so the offer is loaded again.
     */
    @Override
    public final void onDialogConfirmed(int dialogType) {
        this.viewModel.loading.setValue(false);
        this.finish();
        startActivity(this.getIntent());
    }

    /**
     * Handled the same way as a confirmation: the screen restarts and loads the offer again.
     */
    @Override
    public final void onDialogDismissed(int dialogType) {
        this.viewModel.loading.setValue(false);
        this.finish();
        startActivity(this.getIntent());
    }
}
