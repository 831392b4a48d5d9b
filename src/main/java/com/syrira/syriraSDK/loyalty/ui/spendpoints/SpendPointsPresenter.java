/*
 * Holds the SpendPoints that the activity passes in through setPoints, along with the key given at
 * construction; unbind has nothing to release.
 */
package com.syrira.syriraSDK.loyalty.ui.spendpoints;

import com.syrira.syriraSDK.loyalty.base.ui.BasePresenter;
import com.syrira.syriraSDK.loyalty.model.spendpoints.SpendPoints;

public class SpendPointsPresenter extends BasePresenter<SpendPointsContract.View> implements SpendPointsContract.Presenter {

    private SpendPoints points;
    private String key;

    public SpendPointsPresenter(String key) {
        this.key = key;
    }

    @Override
    public final void setPoints(SpendPoints points) {
        this.points = points;
    }

    @Override
    public final void unbind() {

    }

}
