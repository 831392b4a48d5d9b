/*
 * Shows the reward groups of a SpendPoints object, passed in through the intent, in a flow-laid
 * list, and opens the details of a tapped group. createIntent packs the data into a nested bundle
 * that onCreate reads back. The refresh callback runs populate, which sets the toolbar title,
 * hands the points to the SpendPointsPresenter and fills the adapter. A click reports the opened
 * group to analytics when tracking is enabled, then starts RewardDetailsActivity.
 */
package com.syrira.syriraSDK.loyalty.ui.spendpoints;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.RecyclerView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.analytics.tracking.AnalyticsTracker;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.BaseActivity;
import com.syrira.syriraSDK.loyalty.base.ui.Presenter;
import com.syrira.syriraSDK.loyalty.base.ui.RefreshCallback;
import com.syrira.syriraSDK.loyalty.base.wrappers.flowLayout.FlowAlignment;
import com.syrira.syriraSDK.loyalty.base.wrappers.flowLayout.FlowLayoutManager;
import com.syrira.syriraSDK.loyalty.model.spendpoints.RewardGroup;
import com.syrira.syriraSDK.loyalty.model.spendpoints.SpendPoints;
import com.syrira.syriraSDK.loyalty.ui.adapter.OnRewardClickListener;
import com.syrira.syriraSDK.loyalty.ui.adapter.RewardGroupAdapter;
import com.syrira.syriraSDK.loyalty.ui.rewarddetails.RewardDetailsActivity;

public class SpendPointsActivity extends BaseActivity implements OnRewardClickListener, SpendPointsContract.View {

    private SpendPoints points;
    private RewardGroupAdapter adapter;

    public static Intent createIntent(Context context, SpendPoints points) {
        Bundle b = new Bundle();
        Intent i = new Intent(context, SpendPointsActivity.class);
        // Using CLEAR_TOP with SINGLE_TOP brings an existing instance in the task to the front and
        // closes the activities above it, instead of stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The Spend key and the inner bundle stored under the bundle key must match what onCreate
        // reads.
        b.putParcelable("Spend", points);
        i.putExtra("bundle", b);

        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle b = getIntent().getBundleExtra("bundle");
        if (b != null) {
            // The points are read before super.onCreate, so they are already set for anything the
            // base class runs during creation.
            points = b.getParcelable("Spend");
        }

        super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);

        FlowLayoutManager layoutManager;

        layoutManager = new FlowLayoutManager();
        layoutManager.options.alignment = FlowAlignment.DEFAULT;
        layoutManager.setAutoMeasureEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);

        // Adapter rows are localised with the activity's language, the same key that onClick uses
        // to look up group titles.
        adapter = new RewardGroupAdapter(language);
        adapter.onClickListener = this;

        recyclerView.setAdapter(adapter);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_base;
    }

    @Override
    public final String getSubtitle() {
        return " ";
    }

    @Override
    public final Presenter createPresenter() {
        return new SpendPointsPresenter(language);
    }

    @Override
    public final RefreshCallback getRefreshCallback() {
        return this::populate;
    }

    @Override
    public final String getScreenName() {
        return "Spend";
    }

    @Override
    public void onClick(Object o) {
        RewardGroup rewardGroup = (RewardGroup) o;
        // The title text is looked up by the current language.
        String name = rewardGroup.getAssets().getInfoView().getTitle().getText().get(language);
        AnalyticsTracker tracker = loyaltyManager.analyticsTracker;
        // Report the opened reward group when tracking is on
        if (LoyaltyManager.getInstance().trackingEnabled) {
            tracker.executor.execute(new AnalyticsTracker.NamedScreenOpening(tracker, "RewardGroup", name));
        }
        // The details screen receives the group id and the session's old_points value.
        startActivity(RewardDetailsActivity.createIntent(this, rewardGroup.getId(), loyaltyManager.sessionHandler.getLong("old_points")));
    }

    private void populate() {
        setToolbarTitle(strings.resolve("spend_points"));

        ((SpendPointsContract.Presenter) presenter).setPoints(points);

        // Replaces the adapter's groups and redraws every row.
        adapter.rewardGroups = points.getRewardGroups();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is created in onCreate. The null check guards against a resume before it
        // exists, and notifying rebinds the rows each time the activity returns to the foreground.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
