package com.syrira.syriraSDK.loyalty.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.loyalty.base.listener.RefreshAction;
import com.syrira.syriraSDK.loyalty.base.ui.Presenter;
import com.syrira.syriraSDK.loyalty.base.ui.RefreshCallback;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;

/**
 * Base of the loyalty screens made of a view and its presenter: the popup shell with the screen's
 * own layout, its title (setToolbarTitle) and the subtitle line under it. The presenter is made
 * once the shell is set up and let go when the screen is destroyed; the screen fills itself in
 * its refresh callback, once the shell's assets are in.
 */
public abstract class BaseActivity extends LoyaltyPopupActivity {
    protected Presenter presenter;

    @LayoutRes
    public abstract int getLayoutId();

    public abstract String getSubtitle();

    public abstract Presenter createPresenter();

    public abstract RefreshCallback getRefreshCallback();

    @Override
    public final int getLayoutResId() {
        return getLayoutId();
    }

    @Override
    protected final RefreshAction getAssetsCallback() {
        RefreshCallback callback = getRefreshCallback();
        return callback == null ? null : callback::onRefresh;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        WPTextView subtitle = findViewById(R.id.points_textView);
        if (subtitle != null) {
            subtitle.setDisplayText(getSubtitle());
            subtitle.setVisibility(View.VISIBLE);
        }
    }

    public final void setToolbarTitle(String title) {
        setPopupTitle(title);
    }

    /**
     * The shell's popups (showPopup) only close.
     */
    @Override
    public void onDialogConfirmed(int dialogType) {
    }

    @Override
    public void onDialogDismissed(int dialogType) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unbind();
    }
}
