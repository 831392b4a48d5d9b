/*
 * Shows the rewards of one reward group and runs the claim flow for them. createIntent packs the
 * group id and the user's points into a bundle; onCreate reads them, passes the points to
 * RewardDetailsViewModel and observes its LiveData. combinedData redraws the title, points label
 * and list; balanceData opens the confirm dialog; redemptionResult moves the dialogs through
 * loading, success and failure; loading and clicksLocked toggle the spinner and row taps. A claim
 * starts in onClick, which locks clicks, stores redeemCode and loads the balance. Confirm dialog
 * code 3 then calls redeem, and success dialog code 5 reloads the rewards and unlocks clicks. Both
 * redeem dialogs use the tag "redeem_tag", so dismissRedeemDialog finds whichever one is showing.
 */
package com.syrira.syriraSDK.loyalty.ui.rewarddetails;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.loyalty.base.LoyaltyPopupActivity;
import com.syrira.syriraSDK.loyalty.base.listener.RefreshAction;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.model.base.WPStyle;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.loyalty.Reward;
import com.syrira.syriraSDK.loyalty.model.loyalty.RewardGroup;
import com.syrira.syriraSDK.loyalty.ui.adapter.ItemClickListener;
import com.syrira.syriraSDK.loyalty.ui.objective.RedeemDialogFragment;
import com.syrira.syriraSDK.loyalty.viewmodel.LoyaltyViewModelFactory;
import com.syrira.syriraSDK.utils.SoundPlayer;
import com.syrira.syriraSDK.utils.log.Logger2;

import java.net.HttpURLConnection;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class RewardDetailsActivity extends LoyaltyPopupActivity implements RedeemDialogFragment.OnFragmentInteractionListener,
        ItemClickListener {

    private String rewardGroupId;
    private RewardDetailsViewModel viewModel;

    private WPTextView pointsTextView;
    private RewardAdapter adapter;

    public static Intent createIntent(Context context, String rewardGroupId, long currentPoints) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, RewardDetailsActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, an existing instance in the task is reused instead of a
        // second screen being stacked on it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        bundle.putString("rewardGroupId", rewardGroupId);
        bundle.putLong("currentPoints", currentPoints);
        intent.putExtra("bundle", bundle);
        return intent;
    }

    @Override
    public void onCreate(Bundle bundle) {
        Bundle intentBundle = getIntent().getBundleExtra("bundle");

        // Missing extras leave the points at 0 and rewardGroupId null. They are read before
        // super.onCreate, so both are already set while the base class sets up.
        long currentPoints = 0;
        if (intentBundle != null) {
            intentBundle.setClassLoader(RewardGroup.class.getClassLoader());
            rewardGroupId = intentBundle.getString("rewardGroupId");
            currentPoints = intentBundle.getLong("currentPoints");
        }

        super.onCreate(bundle);

        LoyaltyViewModelFactory factory = new LoyaltyViewModelFactory(this, bundle,
                Syrira.getInstance().networkManager, Syrira.getInstance().sSessionHandler);
        viewModel = new ViewModelProvider(this, factory).get(RewardDetailsViewModel.class);
        viewModel.currentPoints = currentPoints;

        // The observers are bound to this activity's lifecycle, so values arrive only while it is
        // active.
        viewModel.combinedData.observe(this, this::renderState);
        viewModel.balanceData.observe(this, this::startRedeem);
        viewModel.redemptionResult.observe(this, this::handleRedeemState);
        viewModel.loading.observe(this, this::showLoading);
        viewModel.clicksLocked.observe(this, this::setClickDisabled);

        // With no loyalty theme the list is never wired and adapter stays null; renderState and
        // setClickDisabled then leave it alone.
        if (theme.getLoyalty() != null) {
            RecyclerView recyclerView = findViewById(R.id.recycler_view);
            pointsTextView = findViewById(R.id.points_textView);
            pointsTextView.setVisibility(View.VISIBLE);

            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter = new RewardAdapter(language, strings, theme.getLoyalty().getList(),
                    theme.getLoyalty().getLayout());
            adapter.clickListener = this;

            // The button backgrounds are assigned before setAdapter, so the first bind already has
            // them.
            adapter.enabledBackground = theme.getLoyalty().getButtons().getEnabledButton().getBackground();
            adapter.disabledBackground = theme.getLoyalty().getButtons().getDisabledButton().getBackground();

            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public final int getLayoutResId() {
        // A missing config or loyalty section falls back to the standard layout. Only layout 2
        // picks activity_base2.
        if (loyaltyManager.config == null || loyaltyManager.config.getLoyalty() == null) {
            return R.layout.activity_base;
        }
        if (loyaltyManager.config.getLoyalty().getLayout() == 2) {
            return R.layout.activity_base2;
        }
        return R.layout.activity_base;
    }

    @Override
    public final RefreshAction getAssetsCallback() {
        return this::loadRewardGroup;
    }

    @Override
    public final String getScreenName() {
        return "RewardGroup";
    }

    /**
     * An empty redeemCode means no claim is in progress, so the dialog is just closed.
     */
    @Override
    public final void onDialogConfirmed(int dialogCode) {
        if (viewModel.redeemCode.isEmpty()) {
            dismissRedeemDialog();
            return;
        }

        Logger2.log("User Accepts the Reward with ID : "+ viewModel.redeemCode);

        // 3: redeem confirmed, 5: redeem finished
        if (dialogCode == 3) {
            viewModel.redeem(viewModel.redeemCode);
        }
        else if (dialogCode == 5) {
            // After success the list is reloaded and the lock set in onClick is released.
            viewModel.loadRewards(rewardGroupId);
            viewModel.clicksLocked.setValue(false);
        }
    }

    @Override
    public final void onDialogDismissed(int code) {
        // Any dismissal of the dialog ends the claim flow, so clicks are unlocked.
        viewModel.clicksLocked.setValue(false);
    }

    /**
     * A tap is ignored when the price exceeds the points. Otherwise clicks are locked (clicksLocked
     * true) until the flow ends, so a second claim cannot start.
     */
    @Override
    public void onClick(int position, Object item) {
        Reward reward = (Reward) item;
        // getPrice() is dereferenced directly here, so a reward must have a price to be claimed.
        if (viewModel.isAffordable(reward.getPrice().getPoints())) {
            viewModel.clicksLocked.setValue(true);
            viewModel.redeemCode = reward.getId();
            SoundPlayer.getInstance().playSoundEvent(this, "claimButtonClicked");
            viewModel.loadBalance(reward.getId());
        }
    }

    private void loadRewardGroup() {
        viewModel.init(rewardGroupId);
    }

    private void showLoading(Boolean isLoading) {
        // The spinner and the list are always shown in opposite states.
        findViewById(R.id.progress_bar).setVisibility(isLoading ? View.VISIBLE : View.GONE);
        findViewById(R.id.recycler_view).setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    private void startRedeem(JSONObject payload) {
        // The payload is kept so that the success dialog can be built from it after the redeem
        // completes.
        viewModel.lastReceivedBalance = payload;
        NetworkResponse networkResponse = new NetworkResponse(HttpURLConnection.HTTP_OK, payload.toString());
        try {
            RedeemDialogFragment dialogFragment = RedeemDialogFragment.newInstanceWithPayload(networkResponse, 3);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(dialogFragment, "redeem_tag");
            // commitAllowingStateLoss lets the dialog be added even after the activity's state was
            // saved, where a plain commit would throw.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
    }

    /**
     * The state map carries the keys "title", "background", "points" and "rewards". A null title
     * falls back to the "spend_points" string.
     */
    private void renderState(HashMap state) {
        if (state.get("title") == null)
            setPopupTitle(strings.resolve("spend_points"));
        else
            setPopupText((WPText) Objects.requireNonNull(state.get("title")));
        // Without a loyalty theme there is no list to fill.
        if (theme.getLoyalty() == null) return;

        WPStyle style = (WPStyle) state.get("background");
        if(theme.getLoyalty().getLayout() == 2)
            backgroundImage.setGlowBackground(style);

        Pair<Long, WPText> pointsText = (Pair<Long, WPText>)state.get("points");
        if (pointsText != null) {
            long points = pointsText.first;
            String pointsLabel = pointsText.second.getText().get(language);
            if (pointsLabel != null) {
                // For example, the label "You have $$CURRENT_POINTS$$" with 12000 points becomes
                // "You have 12,000".
                pointsTextView.setDisplayText(pointsLabel.replace("$$CURRENT_POINTS$$",
                        NumberFormat.getIntegerInstance(Locale.US).format(points)))
                        .applyStyle(pointsText.second.getStyle());
                pointsTextView.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    // pointsChanged must be computed before currentPoints is overwritten. With an
                    // old value of 100 and a new value of 80 it becomes true.
                    adapter.pointsChanged = adapter.currentPoints != points;
                    adapter.currentPoints = points;
                }
            }
        }

        List<Reward> rewardOffers = (List<Reward>)state.get("rewards");
        // The diff is computed against the old list before adapter.rewards is swapped. Swapping
        // first would compare the new list with itself and dispatch no changes.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                new RewardDiffCallback(adapter.rewards, rewardOffers, adapter.pointsChanged));

        adapter.rewards = rewardOffers;
        diffResult.dispatchUpdatesTo(adapter);
    }

    /**
     * Here true means clicks are blocked. The value comes from clicksLocked.
     */
    private void setClickDisabled(Boolean disabled) {
        if (adapter != null) adapter.clickDisabled = disabled;
    }

    /**
     * The first element of resultPair is a status string. "stated" puts a visible dialog into
     * loading. Either "completed_…" value swaps the confirm dialog for a success dialog (code 5)
     * built from lastReceivedBalance. "failed" closes the dialog and shows the response in second,
     * if there is one.
     */
    private void handleRedeemState(Pair resultPair) {
        String result = (String) resultPair.first;

        if (result.equals("stated")) {
            try {
                RedeemDialogFragment dialogFragment = (RedeemDialogFragment) getSupportFragmentManager()
                        .findFragmentByTag("redeem_tag");
                if (dialogFragment != null && dialogFragment.isVisible()) {
                    dialogFragment.startLoading();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        if (result.equals("completed_reward") || result.equals("completed_points")) {
            dismissRedeemDialog();
            JSONObject response = viewModel.lastReceivedBalance;
            try {
                NetworkResponse networkResponse = new NetworkResponse(HttpURLConnection.HTTP_OK, response.toString());
                RedeemDialogFragment redeemDialogFragment = RedeemDialogFragment.newInstanceWithPayload(networkResponse, 5);
                FragmentTransaction redeemOkFragmentTransaction = getSupportFragmentManager().beginTransaction();
                redeemOkFragmentTransaction.add(redeemDialogFragment, "redeem_tag");
                redeemOkFragmentTransaction.commitAllowingStateLoss();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
        }
        else if (result.equals("failed")) {
            dismissRedeemDialog();
            if (resultPair.second != null)
                showPopup((NetworkResponse) resultPair.second);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning to the screen closes any redeem dialog that was left open.
        dismissRedeemDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen unlocks clicks, so an interrupted claim flow does not keep the rows
        // blocked.
        viewModel.clicksLocked.setValue(false);
    }

    private void dismissRedeemDialog() {
        try {
            RedeemDialogFragment dialogFragment = (RedeemDialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("redeem_tag");
            // Only a dialog that is found and visible is dismissed, and state loss is allowed, as
            // with the commits above.
            if (dialogFragment != null && dialogFragment.isVisible()) {
                dialogFragment.dismissAllowingStateLoss();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
