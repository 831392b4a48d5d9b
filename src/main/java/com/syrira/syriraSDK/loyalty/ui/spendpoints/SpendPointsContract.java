package com.syrira.syriraSDK.loyalty.ui.spendpoints;

import com.syrira.syriraSDK.loyalty.model.spendpoints.SpendPoints;

/**
 * The spend points screen and its presenter.
 */
public interface SpendPointsContract {
    /**
     * The view declares no methods of its own.
     */
    interface View {
    }

    interface Presenter extends com.syrira.syriraSDK.loyalty.base.ui.Presenter {
        void setPoints(SpendPoints points);
    }
}
