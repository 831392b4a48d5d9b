/*
 * Holds loaded how-to-win-points data and forwards its rewards to the attached view when the data
 * arrives.
 */
package com.syrira.syriraSDK.loyalty.ui.earnpoints;

import androidx.annotation.NonNull;

import com.syrira.syriraSDK.loyalty.base.ui.BasePresenter;
import com.syrira.syriraSDK.loyalty.model.howtowin.HowToWinPoints;

public class EarnPointsPresenter extends BasePresenter<EarnPointsContract.View> implements EarnPointsContract.Presenter{

    private HowToWinPoints howToWinPoints;
    private String title;

    public EarnPointsPresenter(String title) {
        this.title = title;
    }

    @Override
    public void release() {

    }


    @Override
    public void onHowToWinPointsLoaded(@NonNull HowToWinPoints howToWinPoints) {
        // Stored before the attachment check, so the data is kept even when no view is attached
        // and nothing is shown.
        this.howToWinPoints = howToWinPoints;

        if (isViewAttached()) {
            if(this.howToWinPoints != null){
                // update the view with the results
                getView().showRewards(this.howToWinPoints.getRewards());
            }

        }
    }
}
