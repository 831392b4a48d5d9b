/*
 * Declares the view and presenter roles of a how-to-win-points screen, which passes loaded rewards
 * to the view.
 */
package com.syrira.syriraSDK.loyalty.ui.earnpoints;

import com.syrira.syriraSDK.loyalty.model.howtowin.HowToWinPoints;

public interface EarnPointsContract {

    interface View {
        void showRewards(Object rewards);
    }

    interface Presenter {
        void release();

        void onHowToWinPointsLoaded(HowToWinPoints howToWinPoints);
    }
}
