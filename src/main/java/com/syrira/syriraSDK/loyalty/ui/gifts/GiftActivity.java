/*
 * Shows a gift-pack screen with a code input and two tabs, available and history, and hands all
 * data work to a GiftPresenter. Creating the screen reads the DetailView passed by createIntent
 * and submits its title as a redemption code. It also builds the tabs and sets up the code input
 * once its button images load. Each start asks the presenter to load gifts; the presenter answers
 * through showContent, showAvailableGifts, showCompletedGifts and showRedeemResult, and tab taps
 * go back to it by position. Every gift list is shown by swapping a fragment into the frame
 * layout.
 */
package com.syrira.syriraSDK.loyalty.ui.gifts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.image.loader.ImageFetcher.ImageLoadCallback;
import com.syrira.syriraSDK.image.loader.ImageRequest;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.base.BaseActivity;
import com.syrira.syriraSDK.loyalty.base.ui.Presenter;
import com.syrira.syriraSDK.loyalty.base.ui.RefreshCallback;
import com.syrira.syriraSDK.loyalty.base.wrappers.GiftPackInput;
import com.syrira.syriraSDK.loyalty.base.wrappers.GiftPackInputCallback;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTabLayout;
import com.syrira.syriraSDK.loyalty.base.wrappers.progress.WPProgress;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.detailviewmodel.DetailView;
import com.syrira.syriraSDK.loyalty.model.giftpack.GiftPack;
import com.syrira.syriraSDK.loyalty.ui.contracts.GiftsContract;
import com.syrira.syriraSDK.loyalty.ui.gifts.tabs.AvailableGiftsAdapter;
import com.syrira.syriraSDK.loyalty.ui.gifts.tabs.CompletedGiftsAdapter;
import com.syrira.syriraSDK.network.request.NetworkResponse;

import java.util.ArrayList;
import java.util.List;

public class GiftActivity extends BaseActivity implements TabLayout.BaseOnTabSelectedListener, GiftPackInputCallback, GiftsContract.View, GiftContract.View {


    private GiftPackInput giftPackInput;
    private LinearLayout tabLinearLayout;
    private WPProgress progressBar;
    private WPTabLayout tabLayout;
    private DetailView detailView;

    /**
     * Wraps the DetailView in a bundle stored as the "bundle" extra, the key onCreate reads;
     * CLEAR_TOP with SINGLE_TOP brings an existing instance forward instead of stacking a new one.
     */
    public static Intent createIntent(Context context, DetailView data) {
        Bundle bundle = new Bundle();
        Intent resultIntent = new Intent(context, GiftActivity.class);
        bundle.putParcelable("DATA", data);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.putExtra("bundle", bundle);
        return resultIntent;
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_gifts;
    }

    @Override
    public Presenter createPresenter() {
        // The presenter gets the screen's language as its locale, which it uses when reading
        // localized reward images.
        return new GiftPresenter(new GiftInteractor(), language);
    }

    @Override
    public RefreshCallback getRefreshCallback() {
        // Refresh requests are ignored on this screen.
        return () -> doNothing();
    }

    @Override
    public void showContent() {
        // Reveals the tabbed content and hides the progress bar once the presenter has a gift
        // response.
        tabLinearLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Forwards the code to the presenter, which drops empty codes.
     */
    @Override
    public void onRedeemCode(String text) {
        ((GiftContract.Presenter)presenter).redeemGift(text);
    }

    /**
     * Each list display builds a new fragment from the list and replaces whatever the frame layout
     * held.
     */
    @Override
    public void showAvailableGifts(ArrayList<GiftPack> gifts) {
        Fragment fragment = AvailableGiftsAdapter.createItems(gifts);
        showFragment(fragment);
    }

    @Override
    public void onInputStateChanged(int state) {
    }

    @Override
    public String getSubtitle() {
        return " ";
    }

    @Override
    public void onFocusChanged(int focused) {

    }

    @Override
    public void showCompletedGifts(ArrayList<GiftPack> gifts) {
        Fragment fragment = CompletedGiftsAdapter.createItems(gifts);
        showFragment(fragment);
    }

    /**
     * A redemption's outcome (200 for a reward added, else the refusal) in the result dialog.
     */
    @Override
    public void showRedeemResult(NetworkResponse apiResult) {
        showPopup(apiResult);
    }

    @Override
    public String getScreenName() {
        return "GiftPack";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The next line calls getTitle on detailView, so the activity must be started with this
        // extra, as createIntent does.
        Bundle bundle = this.getIntent().getBundleExtra("bundle");

        if (bundle != null) {
            detailView = bundle.getParcelable("DATA");
        }
        // The launching item's title is submitted as a redemption code before any view is looked
        // up.
        onRedeemCode(detailView.getTitle());
        tabLinearLayout = findViewById(R.id.tab_linearlayout);
        progressBar = findViewById(R.id.progress);
        // Background image URLs of the enabled button for the current language; they become the
        // redeem button's images.
        List<String> images = ((WPImage) LoyaltyManager.getInstance().config.getLoyalty().getButtons()
                .getEnabledButton().getBackground()).getUrl(language);
        // The code input is configured only when these images load; on failure it is never built
        // or given its callback.
        Syrira.getInstance().getImageLoader().load(images, new ImageLoadCallback<Bitmap>() {
            @Override
            public void onFailed(ImageRequest<Bitmap> imageResult) {
            }
            @Override
            public void onLoaded(ImageRequest<Bitmap> imageResult, List<Bitmap> resultList) {
                giftPackInput = findViewById(R.id.gift_input);
                // Hint and text colors take the first entry of each theme color list.
                giftPackInput.setHintTextColor(theme.getLoyalty().getGiftPack().getEditTextPlaceHolder().getStyle().getColor().getColors().get(0));
                giftPackInput.setHintText(theme.getLoyalty().getGiftPack().getEditTextPlaceHolder().getText().get(language));
                giftPackInput.setButtonText(strings.resolve("redeem"));
                giftPackInput.setButtonBackgroundImages(resultList);
                giftPackInput.setButtonColorStyle(LoyaltyManager.getInstance().config.getLoyalty().getPopup().getButton().getStyle());
                giftPackInput.setTextColor(theme.getLoyalty().getGiftPack().getEditText().getStyle().getColor().getColors().get(0));
                giftPackInput.setRadius(17);
                giftPackInput.build();
                // Registered last, after build, so input events reach this activity only once the
                // input is fully set up.
                giftPackInput.setGiftpackInputCallBack(GiftActivity.this);
            }
        });

        Typeface typeface = LoyaltyManager.getInstance().getTypeface(((WPText) theme.getLoyalty().getTabs().getSelectedTabText()).getStyle().getFont().getFontName());
        tabLayout = findViewById(R.id.tablayout);
        // Tab order fixes positions: 0 is available and 1 is history, matching the positions
        // GiftPresenter.selectTab handles.
        tabLayout.addTab(tabLayout.newTab().setText(strings.resolve("available")));
        tabLayout.addTab(tabLayout.newTab().setText(strings.resolve("history")));
        tabLayout.setTabTextColors(Color.parseColor(((WPText) theme.getLoyalty().getTabs().getUnselectedTabText()).getStyle().getColor().getColors().get(0)),
                Color.parseColor(((WPText) theme.getLoyalty().getTabs().getSelectedTabText()).getStyle().getColor().getColors().get(0)));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(((WPText) theme.getLoyalty().getTabs().getSelectedTabText()).getStyle().getColor().getColors().get(0)));
        // Tab selection is observed only after both tabs are added, so adding them does not
        // trigger selectTab.
        tabLayout.addOnTabSelectedListener(this);
        // Child 0 of the TabLayout is taken as the strip holding one view group per tab; each
        // tab's AppCompatTextView gets the selected-tab font and a text size of 18.
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = tabStrip.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup tab = (ViewGroup) tabStrip.getChildAt(j);
            int tabChildsCount = tab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = tab.getChildAt(i);
                if (tabViewChild instanceof AppCompatTextView) {
                    ((TextView) tabViewChild).setTypeface(typeface);
                    ((TextView) tabViewChild).setTextSize(18);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ((GiftContract.Presenter)presenter).loadGifts();
    }


    /**
     * Uses replace, so only one gift-list fragment is in the frame layout at a time.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.framelayout, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    private static void doNothing() {}


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        ((GiftContract.Presenter)presenter).selectTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
