// Stand-in for the TapResearch survey SDK's placement (not served by any registry): whether its survey wall has surveys, and showing it.
package com.tapr.sdk;

import android.os.Handler;
import android.os.Looper;

public class TRPlacement {

    /** The reward the placement's surveys are set to give. */
    public static final int REWARD_AMOUNT = 25;

    private final String placementIdentifier;
    private final boolean surveyWallAvailable;

    TRPlacement(String placementIdentifier, boolean surveyWallAvailable) {
        this.placementIdentifier = placementIdentifier;
        this.surveyWallAvailable = surveyWallAvailable;
    }

    /** 0: the service answered for the placement (-1 is an error). */
    public int getPlacementCode() {
        return 0;
    }

    public boolean isSurveyWallAvailable() {
        return surveyWallAvailable;
    }

    /** Opens the wall; the user completes a survey, which is rewarded, and dismisses the wall. */
    public void showSurveyWall(final SurveyListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSurveyWallOpened();
                TapResearch.getInstance().reward(new TRReward(placementIdentifier, REWARD_AMOUNT));
                listener.onSurveyWallDismissed();
            }
        });
    }
}
