package com.syrira.syriraSDK.loyalty.base;

import android.os.Bundle;

import com.syrira.syriraSDK.loyalty.base.listener.RefreshAction;
import com.syrira.syriraSDK.loyalty.base.ui.Presenter;
import com.syrira.syriraSDK.loyalty.base.ui.RefreshCallback;

/**
 * A loyalty screen run by a presenter: the screen creates its presenter, attaches to it while it
 * lives, and refreshes once its layout is up.
 */
public abstract class BaseActivity extends BaseLoyaltyActivity {

    protected Presenter presenter;

    public abstract int getLayoutId();

    public abstract Presenter createPresenter();

    public abstract RefreshCallback getRefreshCallback();

    @Override
    public int getLayoutResId() {
        return getLayoutId();
    }

    @Override
    protected RefreshAction getAssetsCallback() {
        return getRefreshCallback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        presenter.attachView(this);
        // Runs after the subclass's onCreate has found its views.
        getWindow().getDecorView().post(() -> getAssetsCallback().onAssetsDownloaded());
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    /**
     * The result dialogs these screens show need nothing more when closed.
     */
    @Override
    public void onDialogConfirmed(int dialogType) {
    }

    @Override
    public void onDialogDismissed(int dialogType) {
    }
}
