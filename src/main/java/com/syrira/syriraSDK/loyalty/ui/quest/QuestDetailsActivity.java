/*
 * Hosts the quest details popup. It reads the quest id and position from the intent, builds a
 * QuestDetailsViewModel and routes that model's LiveData into the views. A ConcatAdapter stacks
 * the QuestAdapter header above the ListAdapter rows, and both report claims back to this
 * activity, which plays a sound and asks the view model to claim the reward. A quest loads through
 * the refresh action returned by getAssetsCallback and again after a redemption dialog closes.
 * Redemption results arrive as named events: "failed" shows a popup, and both completed events
 * open a RedeemDialogFragment built from the last loaded quest JSON.
 */
package com.syrira.syriraSDK.loyalty.ui.quest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.loyalty.base.LoyaltyPopupActivity;
import com.syrira.syriraSDK.loyalty.base.listener.RefreshAction;
import com.syrira.syriraSDK.loyalty.model.base.WPColor;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.loyalty.DetailView;
import com.syrira.syriraSDK.loyalty.model.quest.Quest;
import com.syrira.syriraSDK.loyalty.ui.adapter.ActionListener;
import com.syrira.syriraSDK.loyalty.ui.adapter.ItemClickListener;
import com.syrira.syriraSDK.loyalty.ui.objective.RedeemDialogFragment;
import com.syrira.syriraSDK.loyalty.viewmodel.LoyaltyViewModelFactory;
import com.syrira.syriraSDK.utils.SoundPlayer;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class QuestDetailsActivity extends LoyaltyPopupActivity implements RedeemDialogFragment.OnFragmentInteractionListener, ItemClickListener, ActionListener {
    private QuestAdapter questAdapter;
    private ListAdapter listAdapter;
    private QuestDetailsViewModel viewModel;
    private String questId;
    private int position;

    public static Intent createIntent(Context context, String questId, int position) {
        Intent myIntent = new Intent(context, QuestDetailsActivity.class);
        myIntent.putExtra("questId", questId);
        myIntent.putExtra("position", position);
        // With CLEAR_TOP and SINGLE_TOP, an instance already in the task has the activities above
        // it cleared and receives the intent, instead of a new instance being created on top.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return myIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so questId and position are already set while
        // the base class initializes.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            questId = extras.getString("questId");
            // getInt returns 0 when "position" is absent.
            position = extras.getInt("position");
        }

        super.onCreate(savedInstanceState);
        LoyaltyViewModelFactory factory = new LoyaltyViewModelFactory(this, savedInstanceState,
                Syrira.getInstance().networkManager,
                Syrira.getInstance().sSessionHandler);
        viewModel = new ViewModelProvider(this, factory).get(QuestDetailsViewModel.class);
        // These observers are registered before the adapters exist, but LiveData delivers values
        // only once the activity is started, which happens after onCreate has returned.
        viewModel.quest.observe(this, this::showQuest);
        viewModel.redemptionEvents.observe(this, this::handleRedemptionEvent);
        viewModel.questLoading.observe(this, this::showProgress);
        viewModel.loading.observe(this, this::setSubmitting);
        viewModel.selectedIndex.observe(this, this::setSelectedIndex);
        // Without a loyalty theme no adapters are created, so showQuest, setSubmitting and
        // setSelectedIndex then return without reaching them.
        if (theme.getLoyalty() != null) {
            final RecyclerView recyclerView = findViewById(R.id.recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            questAdapter = new QuestAdapter(language, theme.getLoyalty().getLayout());
            listAdapter = new ListAdapter(language, strings, theme.getLoyalty().getList(), theme.getLoyalty().getLayout());

            // Both listeners are set before setAdapter, because QuestAdapter copies its listener
            // into holders when it creates them.
            questAdapter.listener = this;
            listAdapter.listener = this;

            // ConcatAdapter lists questAdapter's single header row first, then listAdapter's rows.
            ConcatAdapter concatAdapter = new ConcatAdapter(questAdapter, listAdapter);
            recyclerView.setAdapter(concatAdapter);
        }
    }

    @Override
    public final int getLayoutResId() {
        // Layout 2 selects activity_base2; any other value, or a missing config, selects
        // activity_base.
        if (loyaltyManager.config != null &&
                loyaltyManager.config.getLoyalty() != null) {
            if (loyaltyManager.config.getLoyalty().getLayout() == 2) {
                return R.layout.activity_base2;
            } else {
                return R.layout.activity_base;
            }
        } else {
            return R.layout.activity_base;
        }
    }

    @Override
    public final String getScreenName() {
        return "Quest";
    }

    private void loadQuest() {
        if (TextUtils.isEmpty(questId))
            return;

        // Only load once; a quest that is already present is kept
        if (viewModel.quest.getValue() == null)
            viewModel.loadQuest(questId, position);
    }

    private void showQuest(Quest quest) {
        if (theme.getLoyalty() == null) return;

        // The glow background applies only to layout 2 and only when the quest's detail view has a
        // background gradient.
        DetailView detailView = quest.getAssets().getDetailView();
        if (theme.getLoyalty().getLayout() == 2 &&
                detailView != null &&
                detailView.getBackground() != null) {
            WPColor color = detailView
                    .getBackground()
                    .getGradient();
            if (color != null) {
                backgroundImage.setGlowBackground(color.getStyle());
            }
        }

        // The popup title comes from the current group's detail view and falls back to the
        // "quest_title" string. With no groups, the title is left unchanged.
        if (quest.getQuestGroups().size() > 0) {
            WPText title = quest.getQuestGroups()
                    .get(quest.getCurrentGroupIndex())
                    .getAssets()
                    .getDetailView()
                    .getTitle();
            setPopupTitle(title == null ? strings.resolve("quest_title") : title.getText().get(language));
        }

        // Both adapters share the same quest object, and notifyDataSetChanged rebinds the header
        // row, which can issue a new claim for a completed group.
        questAdapter.quest = quest;
        questAdapter.notifyDataSetChanged();

        listAdapter.quest = quest;
        listAdapter.notifyDataSetChanged();
    }

    private void handleRedemptionEvent(Pair<String, NetworkResponse> event) {
        // Event names other than the three handled cases do nothing.
        switch (event.first) {
            case "failed":
                if (event.second != null)
                    showPopup(event.second);

                break;
            case "completed_reward":
            case "completed_points":
                // The dialog payload is the quest JSON from the last successful load, wrapped as
                // an HTTP 200 response; the event's own response is not used here.
                JSONObject jsonObject = viewModel.questJson;

                try {
                    RedeemDialogFragment fragment = RedeemDialogFragment.newInstanceWithPayload(new NetworkResponse(HttpURLConnection.HTTP_OK, jsonObject.toString()), 5);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(fragment, null);
                    // commitAllowingStateLoss allows the commit after the state has been saved;
                    // any IllegalStateException the transaction throws is caught and printed.
                    ft.commitAllowingStateLoss();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                break;
            case "stated":
                break;
        }
    }

    private void setSubmitting(Boolean submitting) {
        if (theme.getLoyalty() == null) return;
        // Only stores the flag on the list adapter; no rebind is requested here.
        listAdapter.submitting = submitting;
    }

    private void setSelectedIndex(Integer selectedIndex) {
        if (theme.getLoyalty() == null) return;
        listAdapter.selectedIndex = selectedIndex;
    }

    private void showProgress(Boolean show) {
        findViewById(R.id.progress_bar).setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.recycler_view).setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * The base class decides when this refresh action runs; each run goes through loadQuest and
     * its guards.
     */
    @Override
    public final RefreshAction getAssetsCallback() {
        return this::loadQuest;
    }

    /**
     * Either answer to a dialog clears the submitting flag and reloads the quest.
     */
    @Override
    public final void onDialogDismissed(int dialogType) {
        if (viewModel != null) {
            viewModel.loading.setValue(false);
            // Unlike loadQuest, this reloads even when a quest is already present, so the claimed
            // state is fetched again.
            viewModel.loadQuest(questId, position);
        }
    }

    @Override
    public final void onDialogConfirmed(int dialogType) {
        if (viewModel != null) {
            viewModel.loading.setValue(false);
            viewModel.loadQuest(questId, position);
        }
    }

    /**
     * The position parameter shadows the quest position field; it is the tapped row. Storing it as
     * the selected index lets the list track the row until a result resets it to -1.
     */
    @Override
    public void onClick(int position, Object data) {
        String rewardId = (String) data;
        viewModel.selectedIndex.setValue(position);
        SoundPlayer.getInstance().playSoundEvent(this, "claimButtonClicked");
        viewModel.claimReward(rewardId);
    }

    @Override
    public final void onClaim(Object data) {
        String rewardId = (String) data;
        SoundPlayer.getInstance().playSoundEvent(this, "claimButtonClicked");
        viewModel.claimReward(rewardId);
    }
}
