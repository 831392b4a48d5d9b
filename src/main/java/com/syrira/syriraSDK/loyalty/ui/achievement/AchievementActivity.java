/*
 * Shows one achievement in a loyalty popup with two tabs, available and history, fed by an
 * AchievementViewModel. onCreate reads the achievement id and reward group ids from the intent,
 * builds the view model and subscribes to its header, redemption-result and loading data, then
 * builds and styles the tabs when the theme has a loyalty section. When the base popup runs the
 * assets callback, populateData loads the achievement and opens the first tab. Tab clicks,
 * redemption events and dialog callbacks all go through selectTab, which records currentTab and
 * swaps the fragment in frame_layout.
 */
package com.syrira.syriraSDK.loyalty.ui.achievement;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;
import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.base.LoyaltyPopupActivity;
import com.syrira.syriraSDK.loyalty.base.listener.RefreshAction;
import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPStyle;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.ui.achievement.tabs.TitleTabFragment;
import com.syrira.syriraSDK.loyalty.ui.achievement.tabs.HistoryTabFragment;
import com.syrira.syriraSDK.loyalty.ui.objective.RedeemDialogFragment;
import com.syrira.syriraSDK.loyalty.viewmodel.LoyaltyViewModelFactory;
import com.syrira.syriraSDK.network.request.NetworkResponse;
import com.syrira.syriraSDK.utils.SoundPlayer;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class AchievementActivity extends LoyaltyPopupActivity implements TabLayout.OnTabSelectedListener,
        RedeemDialogFragment.OnFragmentInteractionListener {

    private AchievementViewModel viewModel;
    private TabLayout tabLayout;
    private int currentTab;

    private String achId;
    private ArrayList<String> rewardGroupIds;

    /**
     * The keys put in the nested "bundle" extra must match the ones onCreate reads. CLEAR_TOP with
     * SINGLE_TOP brings an existing instance in the task back to the top instead of stacking a
     * second one.
     */
    public static Intent newIntent(Context context, String achievementId, ArrayList<String> rewardGroupIds) {
        Bundle bundle = new Bundle();
        bundle.putString("ach_id", achievementId);
        bundle.putStringArrayList("rewardGroup_ids", rewardGroupIds);
        Intent intent = new Intent(context, AchievementActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("bundle", bundle);
        return intent;
    }

    @Override
    public final int getLayoutResId() {
        // Layout 2 is used only when the config and its loyalty section exist and the theme layout
        // equals 2. Every other case falls back to the default layout.
        return (loyaltyManager.config != null && loyaltyManager.config.getLoyalty() != null)
        ? (theme.getLoyalty().getLayout() == 2)
                ? R.layout.activity_achievement2
                : R.layout.activity_achievement
        : R.layout.activity_achievement;
    }

    /**
     * The list style is set before the load so the tab fragments render with it. If tab 0 was not
     * selected, select() also fires onTabSelected, which shows the tab again and plays the click
     * sound.
     */
    private void populateData() {
        viewModel.setListStyle(theme.getLoyalty().getList(), theme.getLoyalty().getLayout());
        viewModel.loadAchievement(achId, rewardGroupIds);
        selectTab(0);
        Objects.requireNonNull(tabLayout.getTabAt(0)).select();
    }

    @Override
    public final RefreshAction getAssetsCallback() {
        return () -> {
            populateData();
        };
    }

    @Override
    public final String getScreenName() {
        return "Achievement";
    }

    /**
     * Both dialog hooks ignore the dialog type; they clear the loading flag and reload rewards for
     * the same group ids.
     */
    @Override
    public final void onDialogConfirmed(int dialogType) {
        // Setting loading to false makes showProgress hide the progress bar and show linearLayout
        // again before the reward groups reload.
        viewModel.loading.setValue(false);
        viewModel.loadRewardGroup(rewardGroupIds);
    }

    @Override
    public final void onDialogDismissed(int dialogType) {
        viewModel.loading.setValue(false);
        viewModel.loadRewardGroup(rewardGroupIds);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without the bundle, achId and rewardGroupIds stay null and are passed on as null to the
        // loads.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            achId = bundle.getString("ach_id");
            rewardGroupIds = bundle.getStringArrayList("rewardGroup_ids");
        }
        super.onCreate(savedInstanceState);
        LoyaltyViewModelFactory factory = new LoyaltyViewModelFactory(this, savedInstanceState,
                Syrira.getInstance().networkManager, Syrira.getInstance().sSessionHandler);
        // The provider is scoped to this activity, so the same view model is returned across
        // configuration changes.
        viewModel = new ViewModelProvider(this, factory).get(AchievementViewModel.class);

        viewModel.combined.observe(this, this::applyHeader);

        viewModel.redemptionResult.observe(this, this::handleEvent);
        viewModel.loading.observe(this, this::showProgress);

        if (theme.getLoyalty() != null) {

            tabLayout = findViewById(R.id.tab_layout);
            // Exactly two tabs are added. Their order matches tabNames and the indices 0 and 1
            // that selectTab handles.
            tabLayout.addTab(tabLayout.newTab());
            tabLayout.addTab(tabLayout.newTab());
            // Each tab colour is the first entry of its colours list. Color.parseColor throws
            // IllegalArgumentException on an unparseable string.
            tabLayout.setTabTextColors(Color.parseColor(theme.getLoyalty().getTabs().getUnselectedTabText().getStyle().getColor().getColors().get(0)), Color.parseColor(theme.getLoyalty().getTabs().getSelectedTabText().getStyle().getColor().getColors().get(0)));
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor(theme.getLoyalty().getTabs().getSelectedTabText().getStyle().getColor().getColors().get(0)));
            tabLayout.addOnTabSelectedListener(this);

            ArrayList<String> tabNames = new ArrayList<>();
            tabNames.add(strings.resolve("available"));
            tabNames.add(strings.resolve("history"));

            applyTabStyles(
                    theme.getLoyalty().getTabs().getSelectedTabText(),
                    theme.getLoyalty().getTabs().getUnselectedTabText(),
                    tabNames);
        }
    }

    /**
     * event.first names the redemption state and event.second may carry the NetworkResponse.
     * States not listed here, and "stated", do nothing.
     */
    private void handleEvent(Pair event) {
        switch ((String) event.first) {
            case "completed_reward":
            case "completed_points":
                // If detailJson is null, String.valueOf turns it into the text "null", which
                // becomes the dialog payload.
                JSONObject rewardPayload = viewModel.detailJson;
                try {
                    // The stored reward payload is wrapped as a 200 response for the redeem
                    // dialog; without one (the detail view failed) the dialog takes the popup's
                    // own background.
                    RedeemDialogFragment redeemDialog = RedeemDialogFragment.newInstanceWithPayload(new NetworkResponse(HttpURLConnection.HTTP_OK, String.valueOf(rewardPayload)), 5);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(redeemDialog, null);
                    transaction.commitAllowingStateLoss();
                } catch (IllegalStateException e) {
                    // If the transaction fails with IllegalStateException, the stack trace is
                    // printed and the current tab is still rebuilt below.
                    e.printStackTrace();
                }
                // Rebuilding the current tab gives a fresh fragment, so the list shows the state
                // after redemption.
                selectTab(currentTab);
                break;
            case "failed":
                // A failure with no response object shows no popup and leaves the tab as it is.
                if (event.second != null) {
                    showPopup((NetworkResponse) event.second);
                    selectTab(currentTab);
                }
                break;
            case "stated":
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Replace keeps a single tab fragment in frame_layout. Committing with state loss avoids
        // an exception after onSaveInstanceState, but the change can be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    // Replaces the default text view of each tab with a styled custom title view.
    private void applyTabStyles(WPAsset selectedTextStyle, WPAsset unselectedTextStyle, ArrayList<String> tabNames) {
        // The code relies on the TabLayout's first child holding one view per tab. Tab i takes
        // tabNames.get(i), so a third tab would throw IndexOutOfBoundsException.
        ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
        int tabCount = slidingTabStrip.getChildCount();

        for (int i = 0; i < tabCount; i++) {
            ViewGroup tab = (ViewGroup) slidingTabStrip.getChildAt(i);
            int tabChildCount = tab.getChildCount();
            for (int j = 0; j < tabChildCount; j++) {
                View tabViewChild = tab.getChildAt(j);
                if (tabViewChild instanceof AppCompatTextView) {
                    TextView customView = (TextView) LayoutInflater.from(this)
                            .inflate(R.layout.tab_title_text, null);
                    customView.setText(tabNames.get(i));
                    // Fonts are set once here: tab 0 gets the unselected style and tab 1 the
                    // selected style. Changing the selection later does not swap them.
                    if (i == 0) {
                        customView.setTypeface(loyaltyManager.getTypeface(unselectedTextStyle.getStyle().getFont().getFontName()));
                        // TextView.setTextSize(float) reads the size adjustment as scaled pixels
                        // (sp).
                        customView.setTextSize(unselectedTextStyle.getStyle().getFont().getSizeAdjustment());
                    } else {
                        customView.setTypeface(loyaltyManager.getTypeface(selectedTextStyle.getStyle().getFont().getFontName()));
                        customView.setTextSize(selectedTextStyle.getStyle().getFont().getSizeAdjustment());
                    }
                    Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(customView);
                }
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Every selection rebuilds that tab's fragment and plays the click sound.
        selectTab(tab.getPosition());
        SoundPlayer.getInstance().playSoundEvent(getApplicationContext(), "buttonClicked");
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Reselecting the open tab neither reloads it nor plays a sound.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void showProgress(Boolean showProgress) {
        // The progress bar and the content layout swap visibility, so exactly one of them is
        // shown.
        findViewById(R.id.progress_bar).setVisibility(showProgress ? View.VISIBLE : View.GONE);
        findViewById(R.id.linearLayout).setVisibility(showProgress ? View.GONE : View.VISIBLE);
    }

    private void applyHeader(HashMap headerData) {
        // The header is applied only when the map has exactly four entries. For example, a
        // four-entry map whose "title" is null gets the resolved achievement_title string.
        if (headerData.size() == 4) {
            if (headerData.get("title") == null) {
                setPopupTitle(strings.resolve("achievement_title"));
            } else {
                setPopupText(Objects.requireNonNull((WPText) headerData.get("title")));
            }
            WPStyle bg = (WPStyle) headerData.get("background");

            // The background glow is applied only for layout 2.
            if (theme.getLoyalty().getLayout() == 2) {
                backgroundImage.setGlowBackground(bg);
            }
        }
    }

    private void selectTab(int tabIndex) {
        // currentTab is stored even for indices other than 0 and 1, which leave the frame
        // unchanged. Each call creates a new fragment with the current language.
        currentTab = tabIndex;
        if (tabIndex == 0) {
            showFragment(TitleTabFragment.newInstance(language));
        } else if (tabIndex == 1) {
            showFragment(HistoryTabFragment.newInstance(language));
        }
    }
}
