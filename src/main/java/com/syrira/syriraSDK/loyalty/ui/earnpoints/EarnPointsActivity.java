/*
 * Builds the earn points screen. The intent carries the reward group ids; onCreate gets an
 * EarnPointsViewModel, watches its loading flag and its loaded ways, and passes each loaded value
 * to the presenter. showRewards draws one row per way into the earn_list layout. The view model
 * survives rotation, so the group ids are loaded only while it holds no value yet.
 */
package com.syrira.syriraSDK.loyalty.ui.earnpoints;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProvider;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.base.BaseActivity;
import com.syrira.syriraSDK.loyalty.base.ui.Presenter;
import com.syrira.syriraSDK.loyalty.base.ui.RefreshCallback;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPResizedText;
import com.syrira.syriraSDK.loyalty.model.howtowin.Rewards;
import com.syrira.syriraSDK.loyalty.model.loyalty.InfoView;
import com.syrira.syriraSDK.loyalty.viewmodel.LoyaltyViewModelFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways to earn points (the earn points offer's reward groups): a row per way with the points it
 * gives.
 */
public class EarnPointsActivity extends BaseActivity implements EarnPointsContract.View {

    private EarnPointsViewModel viewModel;

    public static Intent newIntent(Context context, ArrayList<String> rewardGroupIds) {
        Intent intent = new Intent(context, EarnPointsActivity.class);
        // onCreate reads the ids back under the same "rewardGroupIds" key.
        intent.putStringArrayListExtra("rewardGroupIds", rewardGroupIds);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_earn_points;
    }

    @Override
    public Presenter createPresenter() {
        return new EarnPointsPresenter(strings.resolve("earn_points"));
    }

    @Override
    public String getSubtitle() {
        return " ";
    }

    @Override
    public RefreshCallback getRefreshCallback() {
        // Each time the callback runs, it resolves "earn_points" again rather than reusing earlier
        // text.
        return () -> setToolbarTitle(strings.resolve("earn_points"));
    }

    @Override
    public String getScreenName() {
        return "EarnPoints";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoyaltyViewModelFactory factory = new LoyaltyViewModelFactory(this, savedInstanceState,
                Syrira.getInstance().networkManager, Syrira.getInstance().sSessionHandler);
        // ViewModelProvider returns the same view model after a configuration change, so data
        // already loaded is kept.
        viewModel = new ViewModelProvider(this, factory).get(EarnPointsViewModel.class);
        View progress = findViewById(R.id.progress);
        viewModel.loading.observe(this, loading -> progress.setVisibility(loading ? View.VISIBLE : View.GONE));
        viewModel.howToWinPoints.observe(this, ways -> ((EarnPointsContract.Presenter) presenter).onHowToWinPointsLoaded(ways));
        // Only a fresh view model, with no ways yet, starts a load; the observers are attached
        // first so that the result reaches them.
        if (viewModel.howToWinPoints.getValue() == null) {
            viewModel.loadRewardGroups(getIntent().getStringArrayListExtra("rewardGroupIds"));
        }
    }

    @Override
    public void showRewards(Object rewards) {
        LinearLayout list = findViewById(R.id.earn_list);
        // Clearing first keeps a second call from adding every row twice.
        list.removeAllViews();
        // The argument must be a List of Rewards; anything else fails the cast.
        for (Rewards way : (List<Rewards>) rewards) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_reward_row, list, false);
            InfoView infoView = way.getAssets().getInfoView();
            ((WPResizedText) row.findViewById(R.id.row_title)).setDisplayText(infoView.getTitle().getText().get(language))
                    .applyStyle(infoView.getTitle().getStyle());
            ((WPResizedText) row.findViewById(R.id.row_text)).setDisplayText(strings.resolve("points_p", way.getPoints()));
            // Rows whose info view has no icon leave row_icon as it was inflated.
            if (infoView.getIcon() != null) {
                Syrira.getInstance().getImageLoader().show(infoView.getIcon().getUrl(language), row.findViewById(R.id.row_icon));
            }
            list.addView(row);
        }
    }
}
