// Stand-in for the Pollfish survey SDK (not served by any registry): the members this project calls; its one setting, whether Pollfish has a survey.
package com.pollfish.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pollfish.classes.SurveyInfo;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishCompletedSurveyListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishReceivedSurveyListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.interfaces.PollfishUserRejectedSurveyListener;

public class PollFish {

    /** The stand-in's one setting: whether Pollfish has a survey for the user. */
    public static boolean hasSurvey = true;

    /** The reward the app's surveys are set to give. */
    public static final SurveyInfo SURVEY = new SurveyInfo(100);

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static ParamsBuilder params;
    private static boolean surveyPresent;

    public static class ParamsBuilder {

        private PollfishClosedListener closedListener;
        private PollfishOpenedListener openedListener;
        private PollfishCompletedSurveyListener completedListener;
        private PollfishSurveyNotAvailableListener notAvailableListener;
        private PollfishReceivedSurveyListener receivedListener;

        public ParamsBuilder(String apiKey) {
        }

        public ParamsBuilder pollfishClosedListener(PollfishClosedListener listener) {
            closedListener = listener;
            return this;
        }

        public ParamsBuilder pollfishOpenedListener(PollfishOpenedListener listener) {
            openedListener = listener;
            return this;
        }

        public ParamsBuilder pollfishCompletedSurveyListener(PollfishCompletedSurveyListener listener) {
            completedListener = listener;
            return this;
        }

        public ParamsBuilder pollfishSurveyNotAvailableListener(PollfishSurveyNotAvailableListener listener) {
            notAvailableListener = listener;
            return this;
        }

        public ParamsBuilder pollfishReceivedSurveyListener(PollfishReceivedSurveyListener listener) {
            receivedListener = listener;
            return this;
        }

        /** The stand-in never finds the user ineligible nor sees a survey rejected. */
        public ParamsBuilder pollfishUserNotEligibleListener(PollfishUserNotEligibleListener listener) {
            return this;
        }

        public ParamsBuilder pollfishUserRejectedSurveyListener(PollfishUserRejectedSurveyListener listener) {
            return this;
        }

        public ParamsBuilder offerWallMode(boolean offerWallMode) {
            return this;
        }

        public ParamsBuilder indicatorPadding(int padding) {
            return this;
        }

        public ParamsBuilder rewardMode(boolean rewardMode) {
            return this;
        }

        public ParamsBuilder releaseMode(boolean releaseMode) {
            return this;
        }

        public void build() {
        }
    }

    /** Asks for a survey; the answer comes on the main thread: received, or not available. */
    public static void initWith(Activity activity, ParamsBuilder builder) {
        params = builder;
        surveyPresent = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (hasSurvey) {
                    surveyPresent = true;
                    params.receivedListener.onPollfishSurveyReceived(SURVEY);
                } else {
                    params.notAvailableListener.onPollfishSurveyNotAvailable();
                }
            }
        });
    }

    public static boolean isPollfishPresent() {
        return surveyPresent;
    }

    /** Opens the survey panel; the user completes the survey and the panel closes. */
    public static void show() {
        if (!surveyPresent) {
            return;
        }
        surveyPresent = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                params.openedListener.onPollfishOpened();
                params.completedListener.onPollfishSurveyCompleted(SURVEY);
                params.closedListener.onPollfishClosed();
            }
        });
    }
}
